/*
 * Turns a list of ads into ViewPager pages. instantiateItem inflates one page, loads the ad's
 * image into it with Glide and makes a tap open the ad's link in a viewing app. destroyItem
 * removes the page again. The list is read on every call, so getCount and each click see its
 * contents at that moment. Each page's root view is also the key the pager keeps for it.
 */
package com.syrilin.rocket.recharge.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.syrilin.rocket.recharge.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A page per ad: its image, and a tap opens its link. Subclasses say where an ad's image and link
 * come from.
 */
public abstract class BannerAdsAdapter<T> extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor; the pager's positions index straight into it.
     */
    private ArrayList<T> list;

    BannerAdsAdapter(Context context, ArrayList<T> list) {

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both may throw JSONException, for subclasses that read JSON objects; instantiateItem and the
     * click handler catch it and only log it.
     */
    protected abstract String getImageUrl(T ad) throws JSONException;

    protected abstract String getLink(T ad) throws JSONException;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view that instantiateItem returned, so it can be cast back and
        // removed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // Not attached while inflating, because addView below adds it exactly once.
        View imageLayout = inflater.inflate(R.layout.item_view_pager_slider, view, false);
        ImageView imageview = imageLayout.findViewById(R.id.imageview);

            // If "image_url" is missing, the error is logged and the page shows no image.
            try {
                Glide.with(context)
                        .load(getImageUrl(list.get(position)))
                        .into(imageview);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The link is read from the list at click time. If it is missing, the intent
                    // stays null and the click does nothing.
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getLink(list.get(position))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });
            // The page has to be in the container and also be returned, since the returned view is
            // what isViewFromObject matches.
            view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns each page's root view as its key, so the key is matched against
        // the view itself.
        return view.equals(object);
    }

    /**
     * Nothing is saved or restored, so after recreation the pages are rebuilt from the list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state to restore.
        return null;
    }
}
