/*
 * Binds BannerAdsAdapter to CustomAdModel by reading the image and link straight from the model's
 * public fields, so neither override ever throws JSONException.
 */
package com.syrilin.rocket.recharge.adapters;

import android.content.Context;

import com.syrilin.rocket.recharge.CustomAdModel;

import java.util.ArrayList;

public class SmallBannerAdsAdapter extends BannerAdsAdapter<CustomAdModel> {

    public SmallBannerAdsAdapter(Context context, ArrayList<CustomAdModel> list) {
        super(context, list);
    }

    @Override
    protected String getImageUrl(CustomAdModel ad) {
        return ad.image_url;
    }

    @Override
    protected String getLink(CustomAdModel ad) {
        return ad.link;
    }
}
