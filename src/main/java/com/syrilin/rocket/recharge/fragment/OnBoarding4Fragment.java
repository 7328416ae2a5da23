/*
 * Fourth onboarding page; fixes the onboarding_4 image and the onboarding_balance text.
 */
package com.syrilin.rocket.recharge.fragment;

import com.syrilin.rocket.recharge.R;

public class OnBoarding4Fragment extends OnBoardingFragment {
    /**
     * Public and without arguments, as the framework needs to recreate the fragment.
     */
    public OnBoarding4Fragment() {
        super(R.drawable.onboarding_4, R.string.onboarding_balance);
    }

    public static OnBoarding4Fragment newInstance() {
        return new OnBoarding4Fragment();
    }
}
