/*
 * These tests check onboarding. The first builds the activity and reads each of the four ViewPager
 * pages, checking the indicator dot count and each page's text. The second checks that Skip and
 * Back both clear the SessionManager first-launch flag and start HomeActivity, using one
 * SessionManager that reads the same storage as the activities.
 */
package com.syrilin.rocket.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.activity.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.relex.circleindicator.CircleIndicator;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Test
    public void fourPagesWithTheirOwnText() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The indicator has one child per page, which gives four.
        assertEquals(4, ((CircleIndicator) activity.findViewById(R.id.indicator)).getChildCount());
        int[] texts = {R.string.onboarding_scan, R.string.onboarding_carrier, R.string.onboarding_recharge, R.string.onboarding_balance};
        for (int page = 0; page < 4; page++) {
            // Switches pages without smooth scrolling, so each page is current at once.
            pager.setCurrentItem(page, false);
            // Gets the fragment the adapter holds for this page, so its txtPage can be read.
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertEquals(activity.getString(texts[page]), ((TextView) fragment.getView().findViewById(R.id.txtPage)).getText().toString());
        }
    }

    @Test
    public void skipOrBackClearsTheFirstLaunchAndOpensHome() {
        // The activity is built but never set up, and is used only as a Context for
        // SessionManager.
        SessionManager session = new SessionManager(Robolectric.buildActivity(OnBoardingActivity.class).get());
        OnBoardingActivity skipped = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        skipped.findViewById(R.id.btnSkip).performClick();
        assertFalse(session.getIsFirstLaunch());
        assertTrue(skipped.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        // Sets the flag back to true, so the Back path starts from the same state as the Skip
        // path.
        session.setIsFirstLaunch(true);
        OnBoardingActivity backed = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        backed.onBackPressed();
        assertFalse(session.getIsFirstLaunch());
        assertEquals(HomeActivity.class.getName(), shadowOf(backed).getNextStartedActivity().getComponent().getClassName());
    }
}
