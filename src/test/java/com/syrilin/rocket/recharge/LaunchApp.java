/*
 * Runs the app from its launcher intent, one step per loop pass. A step either builds the activity
 * the last step started, answering its permission request and scanning the card on home, or makes
 * one tap from -Dtaps. After each step it runs the main looper for a second, prints any new toast,
 * saves screenshots of the activity and of the dialog on top, and follows the next started
 * activity inside the app package. Intents that leave the app are printed and not followed.
 */
package com.syrilin.rocket.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.vision.text.TextRecognizer;
import com.syrilin.rocket.recharge.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start, not a test (mvn test -Dtest=LaunchApp): starts the app as the launcher does,
 * with the manifest's MAIN/LAUNCHER activity, on a phone with a SIM (-Dsim, Dialog unless said)
 * and a back camera. It follows each activity that the app starts, taps the views that -Dtaps
 * names (ids, comma-separated, in the dialog on top or else the screen; "back" presses Back),
 * prints the toasts it shows, holds the card that
 * -Dcard gives in front of home's camera, and writes each screen as a PNG to target/screens/.
 * -Dcamera=grant or deny answers home's camera permission request (granted beforehand unless said),
 * -Drecognizer=installing has the text recognizer not installed yet, and -Dads=DIR has the ad
 * service stand-in serve DIR/1.json and DIR/2.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * PNGs are numbered through shots in the order they are taken, for example
     * 03-HomeActivity.png.
     */
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        // With the default "granted" the permission is given before launch. Any other value leaves
        // it out, and only "grant" answers a request with PERMISSION_GRANTED.
        String camera = System.getProperty("camera", "granted");
        Harness.phone(System.getProperty("sim", "Dialog"), camera.equals("granted"));
        TextRecognizer.setInstalled(!System.getProperty("recognizer", "").equals("installing"));
        String ads = System.getProperty("ads");
        if (ads != null) {
            // With -Dads, both 1.json and 2.json must exist in DIR, or the run throws.
            Harness.serveAds(new String(Files.readAllBytes(Paths.get(ads, "1.json"))), new String(Files.readAllBytes(Paths.get(ads, "2.json"))));
        }
        String card = System.getProperty("card", "");
        // An empty or unset -Dtaps means no taps.
        String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split(",");
        screens.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = null;
        int toasts = 0;
        // Runs while an activity is waiting to be built or taps remain, and starting an activity
        // always comes before the next tap. The tap index moves on in the condition at the
        // else-if, which is why the id lookup reads taps[tap - 1].
        for (int tap = 0; intent != null || tap < taps.length; ) {
            if (intent != null) {
                // Loads the activity class named in the intent and takes it through setup to
                // resumed.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Only the last permission request is answered, with one result, and a grant is
                // recorded before the callback so the activity finds it already held.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    if (camera.equals("grant")) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    }
                    int answer = camera.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
                }
                if (activity instanceof HomeActivity) {
                    // Creates the preview surface so that home opens its camera.
                    Harness.createSurface((HomeActivity) activity);
                    if (!card.isEmpty()) {
                        ScanTest.show((HomeActivity) activity, card, true);
                        // Feeds up to 20 frames and stops as soon as the recharge dialog shows.
                        // Each frame gets 50 ms of real time for the detector thread, then 100 ms
                        // of looper time.
                        for (int i = 0; i < 20 && Harness.dialogWith(R.id.txtMessage) == null; i++) {
                            Harness.frame((HomeActivity) activity);
                            Thread.sleep(50);
                            Harness.idleFor(100);
                        }
                    }
                }
            } else if (taps[tap++].trim().equals("back")) {
                activity.onBackPressed();
            } else {
                // Resolves the name to an id in the app package. An unknown name gives 0, which
                // matches no view, so the click throws a NullPointerException.
                int id = activity.getResources().getIdentifier(taps[tap - 1].trim(), "id", BuildConfig.APPLICATION_ID);
                Dialog dialog = Harness.dialogWith(id);
                (dialog != null ? dialog.findViewById(id) : activity.findViewById(id)).performClick();
            }
            // A second of looper time lets clicks, dismissals and started work settle before the
            // screenshots are taken.
            Harness.idleFor(1000);
            // Only the newest toast is printed, even if several were shown during this step.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            shoot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            // Every dialog window has android.R.id.content, so this finds whichever dialog is
            // showing on top.
            Dialog dialog = Harness.dialogWith(android.R.id.content);
            if (dialog != null) {
                shoot(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
            }
            if (activity.isFinishing()) {
                System.out.println(activity.getClass().getSimpleName() + " finishes");
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // Skips intents that have no component or go to another package, such as a dial
            // intent. They are printed and never built.
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(BuildConfig.APPLICATION_ID))) {
                System.out.println("The app starts " + intent.getAction() + " " + intent.getData());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private void shoot(View view, String name) throws IOException {
        // The bitmap has the view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
