package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for play-services-vision's TextRecognizer: the real recognizer runs inside Google Play
 * services on a phone, and no machine here has it. This one reads no pixels. It returns one
 * TextBlock for each line of text that a run has put in front of the camera (putInFront), with
 * its box in frame coordinates; setInstalled(false) makes it "not installed yet" (not
 * operational, and it reads nothing).
 */
public class TextRecognizer extends Detector<TextBlock> {
    private static final List<TextBlock> inFront = new CopyOnWriteArrayList<>();
    private static volatile boolean installed = true;

    public static void putInFront(String line, Rect box) {
        inFront.add(new TextBlock(line, box));
    }

    public static void clearInFront() {
        inFront.clear();
    }

    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    private TextRecognizer() {
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (installed) {
            for (TextBlock block : inFront) {
                blocks.append(blocks.size(), block);
            }
        }
        return blocks;
    }

    @Override
    public boolean isOperational() {
        return installed;
    }
}
