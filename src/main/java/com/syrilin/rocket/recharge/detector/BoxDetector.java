/*
 * Wraps a text recognizer as a detector of its own. Each frame goes to the wrapped recognizer, and
 * only the blocks whose box lies wholly inside a centred rectangle are returned. receiveFrame
 * drops frames while no processor is set. detect returns nothing once a PIN has been seen, so the
 * owner must call resume to scan again. isOperational and release pass through to the recognizer.
 */
package com.syrilin.rocket.recharge.detector;

import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Hands on only the text that lies inside the viewfinder. The preview fills a screen of the given
 * size (CameraSourcePreview), and the viewfinder is the middle VIEWFINDER_SHARE of its height
 * (ocr_capture). Once a PIN has been handed on, nothing more is until resume().
 */
public class BoxDetector extends Detector<TextBlock> {
    static final float VIEWFINDER_SHARE = 0.25f;

    private final Detector<TextBlock> recognizer;
    private final int width;
    private final int height;
    /**
     * Both flags are volatile so that a change made on another thread is seen by the detection
     * thread that calls detect.
     */
    private volatile boolean attached;
    private volatile boolean pinFound;

    public BoxDetector(Detector<TextBlock> recognizer, int width, int height) {
        this.recognizer = recognizer;
        this.width = width;
        this.height = height;
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> inBox = new SparseArray<>();
        if (pinFound) {
            return inBox;
        }
        Frame.Metadata metadata = frame.getMetadata();
        // Rotation counts quarter turns, so an odd value (90 or 270 degrees) swaps the frame's
        // width and height.
        boolean turned = metadata.getRotation() % 2 == 1;
        int frameWidth = turned ? metadata.getHeight() : metadata.getWidth();
        int frameHeight = turned ? metadata.getWidth() : metadata.getHeight();
        // The part of the frame on the screen has the screen's shape.
        float scale = Math.max((float) width / frameWidth, (float) height / frameHeight);
        // Example: a 1080x1920 screen with an upright 768x1024 frame gives scale = max(1.406,
        // 1.875) = 1.875, boxWidth 576 and boxHeight 1024 * 0.25 = 256, so the box is (96, 384,
        // 672, 640).
        float boxWidth = width / scale;
        float boxHeight = height / scale * VIEWFINDER_SHARE;
        RectF box = new RectF((frameWidth - boxWidth) / 2, (frameHeight - boxHeight) / 2,
                (frameWidth + boxWidth) / 2, (frameHeight + boxHeight) / 2);

        SparseArray<TextBlock> blocks = recognizer.detect(frame);
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.valueAt(i);
            // A block must lie wholly inside the box; one that crosses its edge is dropped.
            if (box.contains(new RectF(block.getBoundingBox()))) {
                inBox.append(blocks.keyAt(i), block);
                // Sticky: the frame holding the PIN is still returned, but later frames come back
                // empty until resume clears the flag.
                pinFound |= OcrDetectorProcessor.isPin(block.getValue());
            }
        }
        return inBox;
    }

    /**
     * While no processor is set (the About screen is open), frames are dropped.
     */
    @Override
    public void receiveFrame(Frame frame) {
        if (attached) {
            super.receiveFrame(frame);
        }
    }

    @Override
    public void setProcessor(Processor<TextBlock> processor) {
        super.setProcessor(processor);
        attached = processor != null;
    }

    public void resume() {
        pinFound = false;
    }

    @Override
    public boolean isOperational() {
        return recognizer.isOperational();
    }

    @Override
    public void release() {
        recognizer.release();
        // The wrapped recognizer is released first, then this detector itself.
        super.release();
    }
}
