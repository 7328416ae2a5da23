package com.syrilin.rocket.recharge.adapters;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangleBannerAdsAdapter extends BannerAdsAdapter {

    private ArrayList<JSONObject> list;

    /**
     * Each entry needs "image_url" and "link" strings. The list is held by reference, so after a
     * caller changes it, notifyDataSetChanged must be called before the pager sees the new count.
     */
    public RectangleBannerAdsAdapter(Context context, ArrayList<JSONObject> list) {

        super(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    protected String getImageUrl(int position) throws JSONException {
        return list.get(position).getString("image_url");
    }

    @Override
    protected String getLink(int position) throws JSONException {
        return list.get(position).getString("link");
    }
}
