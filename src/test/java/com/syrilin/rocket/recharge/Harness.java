/*
 * These helpers are the setup that the Robolectric tests share. The static block starts the ad
 * service once, serving the JSON files in target/test-ads. phone sets up the permission, a back
 * camera and the SIM operator name, and resets the EventBus. home builds a resumed HomeActivity on
 * top of that and fires the surface callbacks of its preview, which opens the camera. frame,
 * waitFor and idleFor then move work forward by hand, because the main looper and the
 * Choreographer are paused. dialogWith and resId let tests find dialogs and check drawables.
 */
package com.syrilin.rocket.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.ui.camera.CameraSourcePreview;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import adservice.AdService;

/**
 * What the tests share: the ad service stand-in on the port that the build reserved (the app is
 * pointed at it by rocket.adservice.url), a home screen with a back camera whose preview surface
 * exists, and waiting on the main thread.
 */
public final class Harness {
    /**
     * A file named after the ad_type, 1.json or 2.json, is served as is, and a missing file means
     * status 0.
     */
    static final File ADS = new File("target/test-ads");

    static {
        // The directory has to exist before serveAds writes into it. Calling serveAds(null, null)
        // deletes any files left from an earlier run, so the service starts out answering status 0
        // for both types.
        ADS.mkdirs();
        serveAds(null, null);
        try {
            AdService.start(Integer.getInteger("adservice.port"), ADS);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON arrays the ad service gives for ad_type 1 and 2; null answers status 0. */
    static void serveAds(String home, String dialogs) {
        // Slot type - 1 maps ad_type 1 to the home array and ad_type 2 to the dialogs array.
        String[] ads = {home, dialogs};
        try {
            for (int type = 1; type <= 2; type++) {
                File file = new File(ADS, type + ".json");
                if (ads[type - 1] == null) {
                    // Deleting the file is how null is expressed.
                    file.delete();
                } else {
                    Files.write(file.toPath(), ads[type - 1].getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone: a back camera turned a quarter, as phones have it, a SIM, and maybe the camera permission. */
    static void phone(String simOperator, boolean cameraPermission) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // Registers camera id 0 as a back-facing camera with orientation 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The SIM operator name is what home reads to pick its carrier. HomeTest shows "DIALOG"
        // becoming Dialog and an unknown name falling back to Mobitel.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName(simOperator);
        // The scanning dot pulses for ever: frames come only as the test's clock moves on.
        ShadowChoreographer.setPaused(true);
        // A new EventBus for each run: an event that a camera thread posted as the last test ended
        // stays queued on the old one's main-thread poster, which then delivers nothing more.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static ActivityController<HomeActivity> homeController(String simOperator, boolean cameraPermission) {
        // phone has to run before setup, because setup takes the activity through onCreate and
        // onResume, and those read the SIM and the permission.
        phone(simOperator, cameraPermission);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Home with the camera permission, its preview surface created and the camera open. */
    static HomeActivity home(String simOperator) {
        HomeActivity home = homeController(simOperator, true).get();
        createSurface(home);
        return home;
    }

    static void createSurface(HomeActivity home) {
        // The preview's first child is its SurfaceView.
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) home.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calls surfaceCreated on every registered callback, as a real surface would. No surface
        // is created otherwise, so the camera never opens.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** One preview frame from the camera, as the phone would deliver it. */
    static void frame(HomeActivity home) {
        Camera camera = ((CameraSourcePreview) home.findViewById(R.id.preview)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is width*height*3/2 bytes, the NV21 size for the preview size. For 640x480
        // that is 460800.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /** Runs the main thread a frame at a time until the condition holds, for 10 s at the most. */
    static void waitFor(BooleanSupplier condition) {
        // The timeout is measured in wall-clock time, 10000 ms, not on the paused looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper on by 16 ms, about one 60 Hz frame, before checking, so a
            // condition that already holds returns without sleeping.
            idleFor(16);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives the camera and detector threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The showing dialog that holds a view with this id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the dialog on top wins. Dismissed dialogs are
        // skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static int resId(View imageView) {
        // Works only for an ImageView, and gives the resource id its drawable was made from.
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
