/*
 * A Robolectric test that drives HomeActivity through the Harness helpers. Tapping the logo opens
 * About, which hides the views over the camera and keeps scans from bringing up the recharge
 * dialog. A website line opens its URL. Both the close button and Back remove the fragment, after
 * which the views show again and a scan brings up the dialog.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.dialogWith;
import static com.syrilin.rocket.recharge.Harness.frame;
import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.text.TextRecognizer;
import com.syrilin.rocket.recharge.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The views over the camera that About hides and that closing it shows again.
     */
    private static final int[] COVERED = {R.id.black_overlaytop, R.id.black_overlay_bottom, R.id.logo, R.id.viewfinder, R.id.buttons, R.id.adView};

    @After
    public void clearCamera() {
        // Runs after every test, whether it passed or failed.
        TextRecognizer.clearInFront();
    }

    private static Fragment about(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("about_fragment");
    }

    private static void assertCovered(HomeActivity home, int visibility) {
        for (int id : COVERED) {
            assertEquals(visibility, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aboutCoversTheCameraWithoutScanningUntilItCloses() {
        HomeActivity home = home("Mobitel");
        // The card's 16 digits form a PIN, so without About a frame would bring up the recharge
        // dialog.
        ScanTest.show(home, "1234 5678 9012 3456", true);
        home.findViewById(R.id.logo).performClick();
        idleFor(100);
        assertCovered(home, View.GONE);
        // Ten frames with pauses between them give detection time to run, and none of them may
        // open the dialog while About is up.
        for (int i = 0; i < 10; i++) {
            frame(home);
            idleFor(200);
        }
        assertNull(dialogWith(R.id.txtMessage));

        about(home).getView().findViewById(R.id.txtWebsite).performClick();
        // The intent is only recorded, not launched, so its action and URL can be checked.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppConstents.WEBSITE_URL, link.getData().toString());

        about(home).getView().findViewById(R.id.btnClose).performClick();
        idleFor(100);
        assertNull(about(home));
        assertCovered(home, View.VISIBLE);

        home.findViewById(R.id.ibInfo).performClick();
        idleFor(100);
        assertNotNull(about(home));
        // Back must close About just as the close button does.
        home.onBackPressed();
        idleFor(100);
        assertNull(about(home));
        assertCovered(home, View.VISIBLE);
        // Scans bring up the dialog again, which per BoxDetector requires a processor to be set
        // once more.
        assertNotNull(ScanTest.scanUntil(home, R.id.txtMessage));
    }
}
