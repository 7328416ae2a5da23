package com.google.android.gms.vision.text;

import android.graphics.Rect;

/**
 * STAND-IN for play-services-vision's TextBlock (see TextRecognizer here): a block of text that
 * was read, and its box in frame coordinates.
 */
public class TextBlock {
    private final String value;
    private final Rect boundingBox;

    TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
