/*
 * These tests check the two dialogs on the home screen. The recharge dialog appears once a scan
 * finds a PIN, and the try-again dialog appears when a WrongScanneLimitReachedEvent is posted.
 * Each test builds home through Harness, then drives it either by scanning with ScanTest or by
 * posting events on the default EventBus, and it finds the dialogs by one of their view ids. Short
 * idle periods on the main looper let each dismissal finish before the next assertion.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.dialogWith;
import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static com.syrilin.rocket.recharge.Harness.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.text.TextRecognizer;
import com.syrilin.rocket.recharge.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void clearCamera() {
        // Clears the card text, so the next test's camera does not start out seeing it.
        TextRecognizer.clearInFront();
    }

    @Test
    public void theRechargeDialogDialsCopiesAndClosesAndScanningResumes() {
        // The "Dialog" SIM operator makes Dialog the carrier, and the assertion on logo_dialog
        // below relies on that.
        HomeActivity home = home("Dialog");
        // The card line has a leading space and a trailing newline. The assertion after it shows
        // that the dialog displays the PIN trimmed, with its inner spaces kept.
        ScanTest.show(home, " 1234 5678 9012 3456\n", true);
        Dialog recharge = ScanTest.scanUntil(home, R.id.txtMessage);
        assertEquals("1234 5678 9012 3456", ((TextView) recharge.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(R.drawable.logo_dialog, resId(recharge.findViewById(R.id.imgCarrier)));

        // btnTryAgain in this dialog starts a dial intent with the PIN inside the code. The #
        // signs come out percent-encoded as %23 in the tel URI.
        recharge.findViewById(R.id.btnTryAgain).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:*%23123*1234 5678 9012 3456%23", dial.getData().toString());

        // Copying puts the bare PIN on the clipboard and shows a toast.
        recharge.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals("1234 5678 9012 3456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.btnClose).performClick();
        // Idles 100 ms so that the dismissal runs before isShowing is checked.
        idleFor(100);
        assertFalse(recharge.isShowing());
        // Closing the dialog resumes scanning, so the card is scanned again and a new dialog
        // instance appears.
        assertNotSame(recharge, ScanTest.scanUntil(home, R.id.txtMessage));
    }

    @Test
    public void tryAgainShowsTheCarrierAndHoldsBackTheRechargeDialog() {
        HomeActivity home = home("Airtel");
        // With isInfo false the dialog shows txtScanFailed. The carrier line is tinted with that
        // carrier's colour resource through a ForegroundColorSpan.
        EventBus.getDefault().post(new Events.WrongScanneLimitReachedEvent("Airtel", false));
        Dialog tryAgain = dialogWith(R.id.txtCarrier);
        TextView carrier = tryAgain.findViewById(R.id.txtCarrier);
        assertEquals("* The Recharge Card is Airtel", carrier.getText().toString());
        ForegroundColorSpan[] colour = ((Spanned) carrier.getText()).getSpans(0, carrier.length(), ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(home, R.color.airtel), colour[0].getForegroundColor());
        assertEquals(View.VISIBLE, tryAgain.findViewById(R.id.txtScanFailed).getVisibility());

        // A PIN that arrives while the try-again dialog is up must not open a recharge dialog,
        // even after 200 ms.
        EventBus.getDefault().post(new Events.NoDetectedEvent("123456789012", "Airtel"));
        idleFor(200);
        assertNull(dialogWith(R.id.txtMessage));

        // Here btnTryAgain only closes this dialog.
        tryAgain.findViewById(R.id.btnTryAgain).performClick();
        idleFor(100);
        assertFalse(tryAgain.isShowing());
    }
}
