/*
 * Base class for the onboarding pages. Subclasses pass an image resource id and a string resource
 * id to the constructor, and onCreateView puts them into the shared page layout each time the view
 * is built.
 */
package com.syrilin.rocket.recharge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrilin.rocket.recharge.R;

/**
 * One onboarding page: an image and a line of text. OnBoarding1Fragment..OnBoarding4Fragment
 * each give their own.
 */
public abstract class OnBoardingFragment extends Fragment {
    /**
     * Resource ids fixed at construction, so a recreated fragment gets them again from its
     * subclass constructor rather than from saved state.
     */
    private final int image;
    private final int text;

    OnBoardingFragment(int image, int text) {
        this.image = image;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        ((ImageView) view.findViewById(R.id.imgPage)).setImageResource(image);
        ((TextView) view.findViewById(R.id.txtPage)).setText(text);
        return view;
    }
}
