/*
 * These tests check the rules for reading a card. Each read puts one line of text at a given
 * rectangle in front of the TextRecognizer and feeds one blank 640x480 frame to a BoxDetector that
 * is wired to an OcrDetectorProcessor. The test class itself is registered on the default
 * EventBus, so every event the processor posts lands in one list in arrival order. The assertions
 * check that list straight after each read, so an event has to be in the list by the time
 * receiveFrame returns.
 */
package com.syrilin.rocket.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;
import com.syrilin.rocket.recharge.detector.BoxDetector;
import com.syrilin.rocket.recharge.detector.OcrDetectorProcessor;
import com.syrilin.rocket.recharge.ui.camera.GraphicOverlay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reading rules, through the box detector and the processor as HomeActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
    // A 640x480 frame on a 640x480 screen: the viewfinder is the band from y 180 to 300.
    private static final Rect IN_VIEWFINDER = new Rect(100, 230, 540, 250);
    /**
     * Holds both event kinds in one list, so each test checks their order as well as their count.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Built fresh in setUp for every test, so a scan held by one test does not carry over into the
     * next.
     */
    private BoxDetector detector;

    @Subscribe
    public void onPin(Events.NoDetectedEvent event) {
        events.add(event.scannedno);
    }

    @Subscribe
    public void onWrong(Events.WrongScanneLimitReachedEvent event) {
        // Records the carrier, with " info" added when isInfo is set, so info-mode events can be
        // told apart from limit events.
        events.add(event.selectedcarrier + (event.isInfo ? " info" : ""));
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Mobitel is set as the selected carrier before anything is built, so a Mobitel card
        // counts as expected and any other carrier counts as foreign.
        App.Companion.setSELECTEDCARRIER("Mobitel");
        // Registration has to come before the first read, or the events it posts reach no
        // subscriber.
        EventBus.getDefault().register(this);
        // The 640x480 size matches the frames that read builds, and the viewfinder band in the
        // comment above is based on it.
        detector = new BoxDetector(new TextRecognizer.Builder(context).build(), 640, 480);
        detector.setProcessor(new OcrDetectorProcessor(new GraphicOverlay(context, null), context));
    }

    @After
    public void tearDown() {
        // Unregisters so that events from later tests do not reach this instance, and clears the
        // text left in front of the camera.
        EventBus.getDefault().unregister(this);
        TextRecognizer.clearInFront();
    }

    private void read(String line, Rect where) {
        // Clears first so that exactly one line is in front during this frame.
        TextRecognizer.clearInFront();
        TextRecognizer.putInFront(line, where);
        // A 640*480*3/2 = 460800-byte buffer is the NV21 size for 640x480, at 12 bits per pixel.
        detector.receiveFrame(new Frame.Builder().setImageData(ByteBuffer.allocate(640 * 480 * 3 / 2), 640, 480, ImageFormat.NV21).build());
    }

    @Test
    public void aPinIs12To16DigitsInTheViewfinderAndHoldsScanningUntilResume() {
        // Each of these is rejected. The first has 11 digits, the second has a letter O among the
        // digits, the third has 17 digits, and the fourth is a valid 12 digits placed at y 20 to
        // 40, outside the band.
        read("1234 5678 901", IN_VIEWFINDER);
        read("1234 5678 9O12", IN_VIEWFINDER);
        read("12345678901234567", IN_VIEWFINDER);
        read("1234 5678 9012", new Rect(100, 20, 540, 40));
        assertEquals(Arrays.asList(), events);

        read("1234 5678 9012", IN_VIEWFINDER);
        // A second valid PIN gets no event, because the first PIN holds scanning.
        read("1234567890123456", IN_VIEWFINDER);
        // Only after resume does the same 16-digit read get reported. The spaces in a PIN are kept
        // as they were read.
        detector.resume();
        read("1234567890123456", IN_VIEWFINDER);
        assertEquals(Arrays.asList("1234 5678 9012", "1234567890123456"), events);
    }

    @Test
    public void everyFifthWrongReadReachesTheLimit() {
        for (int i = 0; i < 10; i++) {
            read("12345", IN_VIEWFINDER);
            // Reads 0 to 3 post nothing. The 5th read (i = 4) posts the first limit event and the
            // 10th read (i = 9) posts the second, so the wrong-read count carries on after each
            // limit.
            assertEquals(i < 4 ? 0 : i < 9 ? 1 : 2, events.size());
        }
        assertEquals(Arrays.asList("Mobitel", "Mobitel"), events);
    }

    @Test
    public void aCardOfAnotherCarrierIsToldInInfoMode() {
        // A card of the selected carrier gives no event. "DIALOG" is reported as "Dialog" with
        // isInfo set.
        read("Mobitel prepaid card", IN_VIEWFINDER);
        read("DIALOG prepaid card", IN_VIEWFINDER);
        assertEquals(Arrays.asList("Dialog info"), events);
    }
}
