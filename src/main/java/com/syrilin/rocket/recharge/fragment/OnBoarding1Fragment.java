/*
 * First onboarding page; fixes the onboarding_1 image and the onboarding_scan text.
 */
package com.syrilin.rocket.recharge.fragment;

import com.syrilin.rocket.recharge.R;

public class OnBoarding1Fragment extends OnBoardingFragment {
    /**
     * Public and without arguments, as the framework needs to recreate the fragment.
     */
    public OnBoarding1Fragment() {
        super(R.drawable.onboarding_1, R.string.onboarding_scan);
    }

    public static OnBoarding1Fragment newInstance() {
        return new OnBoarding1Fragment();
    }
}
