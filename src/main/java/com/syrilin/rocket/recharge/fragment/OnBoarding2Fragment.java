/*
 * Second onboarding page; fixes the onboarding_2 image and the onboarding_carrier text.
 */
package com.syrilin.rocket.recharge.fragment;

import com.syrilin.rocket.recharge.R;

public class OnBoarding2Fragment extends OnBoardingFragment {
    /**
     * Public and without arguments, as the framework needs to recreate the fragment.
     */
    public OnBoarding2Fragment() {
        super(R.drawable.onboarding_2, R.string.onboarding_carrier);
    }

    public static OnBoarding2Fragment newInstance() {
        return new OnBoarding2Fragment();
    }
}
