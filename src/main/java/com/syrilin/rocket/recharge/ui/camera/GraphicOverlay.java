/*
 * Keeps a list of graphics and draws them all in onDraw. OcrDetectorProcessor calls add and clear
 * on the detection thread, so every access locks the list itself. setFrameSize records the size of
 * the frames in which graphics give their places. toView maps those places with the same
 * fill-and-centre scale that CameraSourcePreview uses for its surface.
 */
package com.syrilin.rocket.recharge.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview. Graphics give their places in frame coordinates;
 * toView maps them onto this view as CameraSourcePreview shows the frame.
 */
public class GraphicOverlay extends View {

    public abstract static class Graphic {
        protected final GraphicOverlay overlay;

        protected Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Whether the point, in this view's coordinates, falls on the graphic.
         */
        public abstract boolean contains(float x, float y);
    }

    private final List<Graphic> graphics = new ArrayList<>();
    private int frameWidth;
    private int frameHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * The frame is scaled to fill this view and centred, so what is beyond the view's shape is
     * cut off.
     */
    public RectF toView(RectF rect) {
        // setFrameSize must have been called first, or the scale divides by zero. Example: a
        // 1080x1920 view and a 768x1024 frame give scale 1.875, dx = -180 and dy = 0, so the frame
        // point (96, 384) maps to (0, 720).
        float scale = Math.max((float) getWidth() / frameWidth, (float) getHeight() / frameHeight);
        float dx = (getWidth() - frameWidth * scale) / 2;
        float dy = (getHeight() - frameHeight * scale) / 2;
        return new RectF(rect.left * scale + dx, rect.top * scale + dy, rect.right * scale + dx, rect.bottom * scale + dy);
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * The graphic under a point given in screen coordinates, or null.
     */
    public Graphic getGraphicAtLocation(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                // The screen point is made local by subtracting the view's position; the first
                // graphic in order of adding that contains it wins.
                if (graphic.contains(rawX - location[0], rawY - location[1])) {
                    return graphic;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held while drawing, so an add or clear from the detection thread waits until
        // drawing ends.
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
