/*
 * Checks where a launch goes. launch() asserts that the launcher intent names SplashActivity,
 * builds the splash with it, asserts that the splash finishes at once, and returns the class name
 * of the activity it started. With fresh app storage, as Robolectric gives each test, the first
 * launch goes to onboarding. After the SessionManager first-launch flag is cleared, the next
 * launch goes to home.
 */
package com.syrilin.rocket.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.activity.OnBoardingActivity;
import com.syrilin.rocket.recharge.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensOnboardingAndLaterOnesHome() {
        assertEquals(OnBoardingActivity.class.getName(), launch());
        new SessionManager(RuntimeEnvironment.getApplication()).setIsFirstLaunch(false);
        assertEquals(HomeActivity.class.getName(), launch());
    }
}
