package com.syrilin.rocket.recharge.adapters;

import android.content.Context;

import com.syrilin.rocket.recharge.CustomAdModel;

import java.util.ArrayList;

public class SmallBannerAdsAdapter extends BannerAdsAdapter {

    private ArrayList<CustomAdModel> list;

    public SmallBannerAdsAdapter(Context context, ArrayList<CustomAdModel> list) {
        super(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    protected String getImageUrl(int position) {
        return list.get(position).image_url;
    }

    @Override
    protected String getLink(int position) {
        return list.get(position).link;
    }
}
