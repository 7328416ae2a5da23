/*
 * Adapts BannerAdsAdapter to ads held as JSON objects, reading each ad's image address from the
 * image_url key and its target from the link key.
 */
package com.syrilin.rocket.recharge.adapters;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangleBannerAdsAdapter extends BannerAdsAdapter<JSONObject> {

    public RectangleBannerAdsAdapter(Context context, ArrayList<JSONObject> list) {

        super(context, list);
    }

    @Override
    protected String getImageUrl(JSONObject ad) throws JSONException {
        // getString throws JSONException when the key is absent, and the exception passes on to
        // the caller.
        return ad.getString("image_url");
    }

    @Override
    protected String getLink(JSONObject ad) throws JSONException {
        return ad.getString("link");
    }
}
