/*
 * Robolectric tests that drive HomeActivity's scan screen through the text recognizer, which reads
 * no pixels and returns the lines queued with their boxes in frame coordinates. show() queues a
 * line either centred in the upright frame or at its top-left corner. The tests then pump frames
 * until the corners flash or a dialog appears, and check which dialog opened and what it shows.
 * Other tests cover the camera permission (a denial, and a rationale followed by a grant) and a
 * recognizer that is not yet installed on low storage. The recognizer's lines and installed flag
 * are static, so @After resets them between tests.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.createSurface;
import static com.syrilin.rocket.recharge.Harness.dialogWith;
import static com.syrilin.rocket.recharge.Harness.frame;
import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.homeController;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static com.syrilin.rocket.recharge.Harness.resId;
import static com.syrilin.rocket.recharge.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.text.TextRecognizer;
import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.ui.camera.CameraSourcePreview;
import com.syrilin.rocket.recharge.ui.camera.GraphicOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * TextRecognizer keeps its queued lines and installed flag in static fields. Without this
     * reset, one test's lines would also be read in the next test, and a test that set installed
     * to false would leave the recognizer returning nothing.
     */
    @After
    public void clearCamera() {
        TextRecognizer.clearInFront();
        TextRecognizer.setInstalled(true);
    }

    /** Puts a line in front of the camera: in the middle of the frame (inside the viewfinder) or at its corner. */
    static Rect show(HomeActivity home, String line, boolean inViewfinder) {
        // This needs the preview's camera to be open, since getCamera() is dereferenced. For a 640
        // by 480 preview size, the viewfinder box is (200, 315)-(280, 325): an 80 by 10 box
        // centred in the 480 by 640 upright frame. The other box, (0, 0)-(40, 10), sits in the
        // top-left corner, which these tests treat as outside the viewfinder.
        Camera.Size size = ((CameraSourcePreview) home.findViewById(R.id.preview)).getCamera().getParameters().getPreviewSize();
        // The camera is turned a quarter (orientation 90), so the upright frame is size.height wide.
        Rect box = inViewfinder ? new Rect(size.height / 2 - 40, size.width / 2 - 5, size.height / 2 + 40, size.width / 2 + 5) : new Rect(0, 0, 40, 10);
        // Lines accumulate, and every later frame returns all of them, so two calls put both lines
        // in the same frame until the @After clears them.
        TextRecognizer.putInFront(line, box);
        return box;
    }

    /**
     * Each round reads one frame and lets 150 ms pass so a corner flash can end. It stops once a
     * dialog holding viewId is shown and returns that dialog.
     */
    static Dialog scanUntil(HomeActivity home, int viewId) {
        waitFor(() -> {
            frame(home);
            idleFor(150); // the corners' flash
            return dialogWith(viewId) != null;
        });
        // The dialog is looked up again because the lambda can only hand back a boolean.
        return dialogWith(viewId);
    }

    @Test
    public void aPinInTheViewfinderFlashesTheCornersAndOpensTheRechargeDialog() {
        HomeActivity home = home("Hutch");
        show(home, "1234 5678 9012 3456", true);
        // The second line is placed outside the viewfinder, so the PIN must be picked even with
        // other text in the same frame.
        show(home, "Valid until 2027", false);
        // A green upper-left corner is the first sign that the PIN was accepted.
        waitFor(() -> {
            frame(home);
            return resId(home.findViewById(R.id.imgUL)) == R.drawable.scan_corner_tl_green;
        });
        // After the 150 ms flash, the corner is expected back on its normal drawable and the
        // recharge dialog open.
        idleFor(150);
        assertEquals(R.drawable.scan_corner_ul, resId(home.findViewById(R.id.imgUL)));
        Dialog recharge = dialogWith(R.id.txtMessage);
        assertEquals("1234 5678 9012 3456", ((TextView) recharge.findViewById(R.id.txtMessage)).getText().toString());
        // The card's colour and the logo below both follow the carrier that home("Hutch") was
        // created with.
        assertEquals(ContextCompat.getColor(home, R.color.hutch), ((CardView) recharge.findViewById(R.id.btnTryAgain)).getCardBackgroundColor().getDefaultColor());
        assertEquals(R.drawable.logo_hutch, resId(recharge.findViewById(R.id.imgCarrier)));
    }

    @Test
    public void aPinOutsideTheViewfinderOpensNothingAndTheOverlayShowsWhatWasRead() {
        HomeActivity home = home("Mobitel");
        // The PIN is put in the corner and plain text in the viewfinder, which is the reverse of
        // the first test.
        show(home, "1234 5678 9012 3456", false);
        Rect hello = show(home, "Hello", true);
        GraphicOverlay overlay = home.findViewById(R.id.graphicOverlay);
        // The wait ends when the overlay holds a graphic at the centre of the "Hello" box, which
        // shows that frames are being read and drawn. Only then does a missing dialog mean
        // anything.
        waitFor(() -> {
            frame(home);
            // toView maps the box from frame coordinates to overlay coordinates.
            // getGraphicAtLocation is given screen coordinates, so the overlay's screen offset in
            // at[] is added to the centre.
            RectF read = overlay.toView(new RectF(hello));
            int[] at = new int[2];
            overlay.getLocationOnScreen(at);
            return overlay.getGraphicAtLocation(at[0] + read.centerX(), at[1] + read.centerY()) != null;
        });
        // 300 ms, two flash lengths, gives a dialog time to open if the corner PIN were wrongly
        // accepted.
        idleFor(300);
        assertNull(dialogWith(R.id.txtMessage));
        assertEquals(R.drawable.scan_corner_ul, resId(home.findViewById(R.id.imgUL)));
    }

    @Test
    public void wrongReadsUpToTheLimitOpenTryAgain() {
        HomeActivity home = home("Dialog");
        // Every frame reads only these five digits, which the test takes as a wrong read.
        // scanUntil keeps pumping frames until enough of them have been counted to open the
        // try-again dialog.
        show(home, "12345", true);
        Dialog tryAgain = scanUntil(home, R.id.txtCarrier);
        assertEquals("* The Recharge Card is Dialog", ((TextView) tryAgain.findViewById(R.id.txtCarrier)).getText().toString());
        // In this mode the scan-failed line is shown; the next test expects it hidden.
        assertEquals(View.VISIBLE, tryAgain.findViewById(R.id.txtScanFailed).getVisibility());
    }

    @Test
    public void aCardOfAnotherCarrierOpensTryAgainInInfoMode() {
        HomeActivity home = home("Mobitel");
        // A carrier's name in the viewfinder, while home was created for Mobitel, opens the
        // try-again dialog naming that carrier.
        show(home, "Hutch", true);
        Dialog tryAgain = scanUntil(home, R.id.txtCarrier);
        assertEquals("* The Recharge Card is Hutch", ((TextView) tryAgain.findViewById(R.id.txtCarrier)).getText().toString());
        // INVISIBLE rather than GONE, so the line still keeps its space in the layout.
        assertEquals(View.INVISIBLE, tryAgain.findViewById(R.id.txtScanFailed).getVisibility());
    }

    @Test
    public void withoutTheCameraPermissionHomeAsksAndADenialClosesIt() {
        // With false, home starts without the camera permission and is expected to ask for CAMERA
        // at once.
        HomeActivity home = homeController("Mobitel", false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // Robolectric records the request but shows no system prompt, so the result callback is
        // called directly.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.no_camera_permission), shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Pressing the dialog's positive button after a denial finishes home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theRationaleAsksAgainAndAGrantStartsTheCamera() {
        // This is set before the activity is built, because home decides between the rationale and
        // a direct request when it first asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<HomeActivity> controller = homeController("Mobitel", false);
        HomeActivity home = controller.get();
        // The rationale is a Material Snackbar, reached through the library's own view ids.
        TextView rationale = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.permission_camera_rationale), rationale.getText().toString());
        // While the rationale shows, no request has been made yet; it comes only from the snackbar
        // action.
        assertNull(shadowOf(home).getLastRequestedPermission());

        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The grant is recorded on the application as well, so later permission checks pass. After
        // the callback, pausing and resuming home and giving the preview a surface must leave it
        // with an open camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        createSurface(home);
        assertNotNull(((CameraSourcePreview) home.findViewById(R.id.preview)).getCamera());
    }

    @Test
    public void untilTheRecognizerIsInstalledHomeSaysSoAndThenScans() {
        // While not installed, the recognizer reports that it is not operational and reads
        // nothing.
        TextRecognizer.setInstalled(false);
        // A sticky broadcast stays delivered to receivers registered later, so home sees low
        // storage when it starts.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        ActivityController<HomeActivity> controller = homeController("Mobitel", true);
        HomeActivity home = controller.get();
        createSurface(home);
        assertEquals(home.getString(R.string.low_storage_error), ShadowToast.getTextOfLatestToast());
        // get() throws if no ProgressDialog was shown, which makes that case fail too.
        ProgressDialog installing = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        // After 2 s the dialog is still showing, because the recognizer is still not operational.
        idleFor(2000);
        assertTrue(installing.isShowing());

        // Once the recognizer is installed, the dialog must close within another 2 s, and scanning
        // must then reach the recharge dialog.
        TextRecognizer.setInstalled(true);
        idleFor(2000);
        assertFalse(installing.isShowing());
        controller.pause().resume();
        show(home, "1234 5678 9012 3456", true);
        assertNotNull(scanUntil(home, R.id.txtMessage));
    }
}
