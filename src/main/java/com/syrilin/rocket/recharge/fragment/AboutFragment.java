/*
 * Builds the About screen. It shows a version line of the app name and the build's version name,
 * and four lines that each open a fixed URL in a viewing app. The close button only posts an
 * event, and whoever listens for it does the removal.
 */
package com.syrilin.rocket.recharge.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrilin.rocket.recharge.AppConstents;
import com.syrilin.rocket.recharge.BuildConfig;
import com.syrilin.rocket.recharge.Events;
import com.syrilin.rocket.recharge.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown over the camera by HomeActivity. Closing it posts Events.OnAboutFragmentClose, and
 * HomeActivity removes it.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.txtVersion)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        openOnClick(view.findViewById(R.id.txtWebsite), AppConstents.WEBSITE_URL);
        openOnClick(view.findViewById(R.id.txtFacebook), AppConstents.FB_URL);
        openOnClick(view.findViewById(R.id.txtInstagram), AppConstents.INSTAGRAM);
        openOnClick(view.findViewById(R.id.txtMoreApps), AppConstents.PLAYSTORE_URL);
        // The fragment never removes itself; if nothing is subscribed to the event, the button
        // does nothing.
        view.findViewById(R.id.btnClose).setOnClickListener(v -> EventBus.getDefault().post(new Events.OnAboutFragmentClose()));
        return view;
    }

    /**
     * Binds a tap on the view to an ACTION_VIEW intent for the URL, built afresh on each tap.
     */
    private void openOnClick(View link, String url) {
        link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
