/*
 * Handles each set of detected blocks. It clears the overlay, draws every block and sorts each
 * block's text into one of three cases. Text of 12 to 16 digits is a PIN. Other all-digit text
 * counts toward WRONG_SCAN_LIMIT, and that count is kept across calls. Any other text is searched
 * for the names of the carriers other than the selected one. isPin is shared with BoxDetector,
 * which uses it to stop scanning after a PIN.
 */
package com.syrilin.rocket.recharge.detector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.syrilin.rocket.recharge.App;
import com.syrilin.rocket.recharge.AppConstents;
import com.syrilin.rocket.recharge.Events;
import com.syrilin.rocket.recharge.ui.camera.GraphicOverlay;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows what was read on the overlay and tells HomeActivity, through EventBus, of a PIN
 * (NoDetectedEvent), of too many wrong reads, and of a card of another carrier than the selected
 * one (WrongScanneLimitReachedEvent, the latter in info mode).
 */
public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {
    static final int PIN_MIN_LENGTH = 12;
    static final int PIN_MAX_LENGTH = 16;
    static final int WRONG_SCAN_LIMIT = 5;
    private static final String[] CARRIERS = {AppConstents.Mobitel, AppConstents.Dialog, AppConstents.Hutch, AppConstents.Airtel};

    private final GraphicOverlay graphicOverlay;
    /**
     * Counts all-digit reads that are not PINs, across calls; only reaching the limit resets it,
     * and a PIN never does.
     */
    private int wrongScans;

    public OcrDetectorProcessor(GraphicOverlay graphicOverlay, Context context) {
        this.graphicOverlay = graphicOverlay;
    }

    /**
     * A PIN is 12 to 16 digits once its spaces (and line breaks) are removed.
     */
    static boolean isPin(String text) {
        // Example: "1234 5678 9012" becomes "123456789012", 12 digits, so it is a PIN; 11 or 17
        // digits, or any letter, fails. "\\s" also strips tabs.
        return text.replaceAll("\\s", "").matches("\\d{" + PIN_MIN_LENGTH + "," + PIN_MAX_LENGTH + "}");
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        graphicOverlay.clear();
        SparseArray<TextBlock> blocks = detections.getDetectedItems();
        // Read once per call, so every event from one set of detections names the same selection.
        String selected = App.Companion.getSELECTEDCARRIER();
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.valueAt(i);
            graphicOverlay.add(new OcrGraphic(graphicOverlay, block));
            String text = block.getValue();
            if (isPin(text)) {
                EventBus.getDefault().post(new Events.NoDetectedEvent(text, selected));
            } else if (text.replaceAll("\\s", "").matches("\\d+")) {
                // With a limit of 5, the fifth such read posts one event and the count restarts at
                // 0; PINs read in between do not reset it.
                if (++wrongScans >= WRONG_SCAN_LIMIT) {
                    wrongScans = 0;
                    EventBus.getDefault().post(new Events.WrongScanneLimitReachedEvent(selected, false));
                }
            } else {
                for (String carrier : CARRIERS) {
                    // A case-insensitive substring match; a block naming two other carriers posts
                    // two events, and the selected carrier is never reported.
                    if (!carrier.equals(selected) && text.toLowerCase().contains(carrier.toLowerCase())) {
                        EventBus.getDefault().post(new Events.WrongScanneLimitReachedEvent(carrier, true));
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }

    /**
     * A block that was read: its box and its text.
     */
    private static class OcrGraphic extends GraphicOverlay.Graphic {
        /**
         * Shared by every graphic and configured once, in the static block below.
         */
        private static final Paint BOX = new Paint();
        private static final Paint TEXT = new Paint();

        static {
            BOX.setStyle(Paint.Style.STROKE);
            BOX.setStrokeWidth(4);
            BOX.setColor(Color.WHITE);
            TEXT.setColor(Color.WHITE);
            TEXT.setTextSize(36);
        }

        private final TextBlock block;

        OcrGraphic(GraphicOverlay overlay, TextBlock block) {
            super(overlay);
            this.block = block;
        }

        private RectF bounds() {
            // The block's box is in frame coordinates; toView maps it onto the overlay on each
            // call, so it follows layout changes.
            return overlay.toView(new RectF(block.getBoundingBox()));
        }

        @Override
        public void draw(Canvas canvas) {
            RectF bounds = bounds();
            canvas.drawRect(bounds, BOX);
            // The text's baseline sits on the box's bottom edge.
            canvas.drawText(block.getValue(), bounds.left, bounds.bottom, TEXT);
        }

        @Override
        public boolean contains(float x, float y) {
            return bounds().contains(x, y);
        }
    }
}
