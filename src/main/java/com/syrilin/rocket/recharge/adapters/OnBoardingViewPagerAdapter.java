/*
 * Supplies the onboarding pages to a pager, mapping positions 0 through 3 to a new instance of the
 * first through fourth onboarding fragment. The pager asks getItem for a page when it needs one
 * and bounds positions with getCount, so the two must stay in step: adding a page means adding a
 * branch and raising the count.
 */
package com.syrilin.rocket.recharge.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syrilin.rocket.recharge.fragment.OnBoarding1Fragment;
import com.syrilin.rocket.recharge.fragment.OnBoarding2Fragment;
import com.syrilin.rocket.recharge.fragment.OnBoarding3Fragment;
import com.syrilin.rocket.recharge.fragment.OnBoarding4Fragment;

public class OnBoardingViewPagerAdapter extends FragmentStatePagerAdapter {
    public OnBoardingViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getItem(int position) {
        if (position == 0) {
            return OnBoarding1Fragment.newInstance();
        }
        if (position == 1) {
            return OnBoarding2Fragment.newInstance();
        }
        if (position == 2) {
            return OnBoarding3Fragment.newInstance();
        }
        if (position == 3) {
            return OnBoarding4Fragment.newInstance();
        }
        // Reached only for a position outside 0 to 3.
        return null;
    }

    public int getCount() {
        return 4;
    }
}
