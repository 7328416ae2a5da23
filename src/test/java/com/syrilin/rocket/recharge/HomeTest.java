/*
 * These tests check the home screen's own controls. They cover picking the carrier from the SIM
 * operator name, choosing a carrier by tapping the logo, dialing the balance code, the torch, and
 * what Back does while a dialog is up. Each test builds home through Harness.home, so the camera
 * is open. The carrier chosen ends up in App.Companion's SELECTEDCARRIER and in the small logo on
 * recognitionCareerSpinnerScan.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.dialogWith;
import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static com.syrilin.rocket.recharge.Harness.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.ui.camera.CameraSourcePreview;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void carrierComesFromTheSimOperatorName() {
        // An upper-case "DIALOG" still maps to Dialog.
        HomeActivity home = home("DIALOG");
        assertEquals("Dialog", App.Companion.getSELECTEDCARRIER());
        assertEquals(R.drawable.logo_small_dialog, resId(home.findViewById(R.id.recognitionCareerSpinnerScan)));

        // A second home is built in the same test. An operator name that matches no carrier falls
        // back to Mobitel.
        home = home("Unknown Telecom");
        assertEquals("Mobitel", App.Companion.getSELECTEDCARRIER());
        assertEquals(R.drawable.logo_small_mobitel, resId(home.findViewById(R.id.recognitionCareerSpinnerScan)));
    }

    @Test
    public void tappingTheLogoChoosesTheCarrier() {
        HomeActivity home = home("Mobitel");
        home.findViewById(R.id.recognitionCareerSpinnerScan).performClick();
        // The carrier dialog comes up while frameLayoutDark dims the screen behind it.
        Dialog carriers = dialogWith(R.id.btnHutch);
        assertEquals(View.VISIBLE, home.findViewById(R.id.frameLayoutDark).getVisibility());

        carriers.findViewById(R.id.btnHutch).performClick();
        // Idles 500 ms so the dismissal finishes, and only then checks that the dimming is gone
        // and that the carrier and logo have changed.
        idleFor(500);
        assertFalse(carriers.isShowing());
        assertEquals("Hutch", App.Companion.getSELECTEDCARRIER());
        assertEquals(R.drawable.logo_small_hutch, resId(home.findViewById(R.id.recognitionCareerSpinnerScan)));
        assertEquals(View.GONE, home.findViewById(R.id.frameLayoutDark).getVisibility());
    }

    @Test
    public void balanceDialsTheCarriersCode() {
        HomeActivity home = home("Hutch");
        // btnChackBlance dials the selected carrier's balance code. The # sign comes out as %23 in
        // the tel URI.
        home.findViewById(R.id.btnChackBlance).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:*344%23", dial.getData().toString());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        HomeActivity home = home("Mobitel");
        idleFor(1000); // home looks for the open camera once a second
        Camera camera = ((CameraSourcePreview) home.findViewById(R.id.preview)).getCamera();
        View flash = home.findViewById(R.id.btnFlash);

        // The first click sets FLASH_MODE_TORCH on the open camera and switches the button to the
        // active selector. The second click turns it back.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.camera_preview_flash_active_button_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.camera_preview_flash_button_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backClosesDialogsThenWarnsThenExits() {
        HomeActivity home = home("Airtel");
        // Posts the limit event to bring up the try-again dialog, so that Back has a dialog to
        // close.
        EventBus.getDefault().post(new Events.WrongScanneLimitReachedEvent("Airtel", false));
        Dialog tryAgain = dialogWith(R.id.txtCarrier);
        assertNotNull(tryAgain);

        // The first Back closes the dialog, shows the exit toast and leaves home running. The
        // second Back finishes home.
        home.onBackPressed();
        assertFalse(tryAgain.isShowing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
