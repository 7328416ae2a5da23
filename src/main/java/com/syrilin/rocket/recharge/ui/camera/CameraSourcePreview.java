/*
 * Owns a SurfaceView, its first child, and starts the given CameraSource once both start has been
 * called and the surface exists, whichever comes first. After starting, it gives the overlay the
 * upright preview size and asks for a new layout. onLayout then sizes the surface with the
 * overlay's mapping of the whole frame, so the preview and the drawn boxes line up.
 */
package com.syrilin.rocket.recharge.ui.camera;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows a CameraSource's preview, filling the view without stretching it (the edges are cut
 * off), under the GraphicOverlay that the layout puts inside it. The source starts once the
 * preview's surface exists.
 */
public class CameraSourcePreview extends FrameLayout {
    private final SurfaceView surfaceView;
    private CameraSource source;
    private GraphicOverlay overlay;
    /**
     * Set and cleared by the surface callbacks; startIfReady proceeds only while it is true.
     */
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared; the source keeps running until stop or release is
                // called.
                surfaceAvailable = false;
            }
        });
        // Index 0 puts the surface beneath the children the layout adds, such as the overlay.
        addView(surfaceView, 0);
    }

    public void start(CameraSource source, GraphicOverlay overlay) throws IOException {
        this.source = source;
        this.overlay = overlay;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (source != null && surfaceAvailable) {
            source.start(surfaceView.getHolder());
            // The preview size is known only after start has picked it, so the overlay's frame
            // size is set here.
            overlay.setFrameSize(source.getPreviewWidth(), source.getPreviewHeight());
            requestLayout();
        }
    }

    public void stop() {
        if (source != null) {
            source.stop();
        }
    }

    public void release() {
        if (source != null) {
            source.release();
            // Nulled, so getCamera returns null and a later start must be given a source again.
            source = null;
        }
    }

    /**
     * The open camera, or null while none is open.
     */
    public Camera getCamera() {
        return source == null ? null : source.getCamera();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The preview width stays 0 until the source has started, and toView needs a non-zero
        // frame size.
        if (source != null && source.getPreviewWidth() > 0) {
            RectF frame = overlay.toView(new RectF(0, 0, source.getPreviewWidth(), source.getPreviewHeight()));
            // Example: a 1080x1920 view and a 768x1024 preview give scale 1.875 and a 1440-wide
            // surface with dx = -180, so it spans -180 to 1260 and both side edges are cut off.
            surfaceView.layout(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
        }
    }
}
