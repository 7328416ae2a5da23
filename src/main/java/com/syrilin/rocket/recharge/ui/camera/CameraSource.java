/*
 * Drives a camera through android.hardware.Camera. A Builder sets the facing, preview size, frame
 * rate and focus mode. start opens the camera and begins the preview, stop closes it, and release
 * also frees the detector and the detection thread. Each preview callback wraps the frame bytes in
 * a vision Frame with its rotation and passes it to the detector on a single-thread executor, with
 * at most one frame in flight. The preview size it reports is upright, with width and height
 * swapped when the camera is turned.
 */
package com.syrilin.rocket.recharge.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens a camera, shows its preview on a surface and hands each preview frame (NV21) to a
 * detector on a thread of its own. A frame that comes while the last one is still being detected
 * is dropped.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * Defaults used when the Builder sets nothing. The rate is in frames per second and is turned
     * into the API's thousandths in start.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * Null leaves the camera's own focus mode in place.
     */
    private String focusMode;

    private Camera camera;
    // The preview size as the user sees it: width and height swap when the camera is turned.
    private int previewWidth;
    private int previewHeight;
    /**
     * Incremented only in the preview callback, numbering the frames in the order they are handed
     * on.
     */
    private int frameId;
    /**
     * A single thread, so detections run one after another and never overlap.
     */
    private final ExecutorService detection = Executors.newSingleThreadExecutor();
    /**
     * True while a frame is queued or being detected. The preview callback sets it, and the
     * detection task clears it when done, even on error.
     */
    private final AtomicBoolean detecting = new AtomicBoolean();

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public static class Builder {
        /**
         * The Builder fills this one instance directly, and build returns that same instance each
         * time it is called.
         */
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /**
     * Opens the camera that faces the requested way, with the supported preview size and frame
     * rate closest to the requested ones, and starts its preview on the holder's surface.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // Already open: a second start does nothing, even with a different holder.
        if (camera != null) {
            return this;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Searches from the highest id down and stops at the first match, so among several
        // matching cameras the highest-numbered one is used.
        int id = Camera.getNumberOfCameras() - 1;
        while (id >= 0) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                break;
            }
            id--;
        }
        if (id < 0) {
            throw new IOException("No camera faces " + facing);
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // Keeps the size with the smallest sum of width and height differences, and the
            // earlier one on a tie. Example: for 1024x768, 1280x720 scores 256 + 48 = 304 and
            // 800x600 scores 224 + 168 = 392, so 1280x720 wins.
            if (Math.abs(s.width - requestedWidth) + Math.abs(s.height - requestedHeight)
                    < Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)) {
                size = s;
            }
        }
        parameters.setPreviewSize(size.width, size.height);
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null && !ranges.isEmpty()) {
            // The API states rates in thousandths of a frame per second, so 30 fps becomes 30000.
            // Range [15000, 30000] then scores 15000 and [30000, 30000] scores 0, so the latter is
            // chosen.
            int fps = (int) (requestedFps * 1000);
            int[] range = ranges.get(0);
            for (int[] r : ranges) {
                if (Math.abs(fps - r[0]) + Math.abs(fps - r[1]) < Math.abs(fps - range[0]) + Math.abs(fps - range[1])) {
                    range = r;
                }
            }
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        // This must match the format the Frame below declares for the bytes.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Applies the stored focus mode now that camera is set; a mode the camera does not support
        // is skipped.
        setFocusMode(focusMode);

        // The display rotation constant (0 to 3) times 90 gives degrees.
        int display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        // Example: a back camera with sensor orientation 90 on an upright display (0) gives angle
        // = (90 - 0 + 360) % 360 = 90. turned is then true, a 1280x720 size is reported as
        // 720x1280, and frames carry rotation 1.
        int angle = info.facing == CAMERA_FACING_BACK ? (info.orientation - display + 360) % 360 : (info.orientation + display) % 360;
        // A front camera's preview is mirrored, so its display orientation is the angle's
        // complement.
        camera.setDisplayOrientation(info.facing == CAMERA_FACING_BACK ? angle : (360 - angle) % 360);
        boolean turned = angle % 180 != 0;
        previewWidth = turned ? size.height : size.width;
        previewHeight = turned ? size.width : size.height;

        final int width = size.width;
        final int height = size.height;
        // Quarter turns, the unit that Frame rotation uses.
        final int rotation = angle / 90;
        camera.setPreviewCallback((data, c) -> {
            // Drops this frame if the last one is still being detected, so the executor's queue
            // never holds more than one frame.
            if (!detecting.compareAndSet(false, true)) {
                return;
            }
            final Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                    .setId(frameId++)
                    .setTimestampMillis(SystemClock.elapsedRealtime())
                    .setRotation(rotation)
                    .build();
            detection.execute(() -> {
                try {
                    detector.receiveFrame(frame);
                } catch (Throwable t) {
                    Log.e(TAG, "Detection failed", t);
                } finally {
                    detecting.set(false);
                }
            });
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is removed before release, so no frame arrives for a released camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Meant to be called last: once shut down, the executor takes no more tasks.
     */
    public void release() {
        stop();
        detector.release();
        detection.shutdown();
    }

    synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Zero until the first start, and not synchronized.
     */
    int getPreviewWidth() {
        return previewWidth;
    }

    int getPreviewHeight() {
        return previewHeight;
    }

    public synchronized void autoFocus(AutoFocusCallback callback) {
        if (camera != null) {
            // Adapts the camera's callback to this class's interface and drops the Camera
            // argument.
            camera.autoFocus((success, c) -> callback.onAutoFocus(success));
        }
    }

    public synchronized void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public String getFocusMode() {
        return focusMode;
    }

    /**
     * Kept for the next start, and applied now if the open camera supports it.
     */
    public synchronized void setFocusMode(String mode) {
        focusMode = mode;
        if (camera != null && mode != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);
            }
        }
    }
}
