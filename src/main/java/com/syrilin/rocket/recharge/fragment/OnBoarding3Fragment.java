/*
 * Third onboarding page; fixes the onboarding_3 image and the onboarding_recharge text.
 */
package com.syrilin.rocket.recharge.fragment;

import com.syrilin.rocket.recharge.R;

public class OnBoarding3Fragment extends OnBoardingFragment {
    /**
     * Public and without arguments, as the framework needs to recreate the fragment.
     */
    public OnBoarding3Fragment() {
        super(R.drawable.onboarding_3, R.string.onboarding_recharge);
    }

    public static OnBoarding3Fragment newInstance() {
        return new OnBoarding3Fragment();
    }
}
