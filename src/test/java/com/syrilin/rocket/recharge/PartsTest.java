/*
 * Checks two small pieces directly. spinnerAdapter shows one-letter carrier codes in its closed
 * view and full carrier names in its drop-down rows. Tools.ussdToCallableUri does not add a second
 * tel: prefix to a code that already has one.
 */
package com.syrilin.rocket.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilin.rocket.recharge.adapters.spinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void theCarrierSpinnerShowsCodesClosedAndFullNamesInItsRows() {
        // A resumed plain Activity is enough as the Context for inflating the adapter's rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spinnerAdapter adapter = new spinnerAdapter(activity, new ArrayList<>(Arrays.asList("M", "D", "A", "H")));
        FrameLayout parent = new FrameLayout(activity);
        String[] names = {"Mobitel", "Dialog", "Airtel", "Hutch"};
        for (int i = 0; i < names.length; i++) {
            // Row i shows the i-th code, for example "D" for i = 1, when closed, and the matching
            // name, "Dialog", in the drop-down.
            assertEquals("MDAH".substring(i, i + 1), ((TextView) adapter.getView(i, null, parent).findViewById(R.id.etxtview)).getText().toString());
            assertEquals(names[i], ((TextView) adapter.getDropDownView(i, null, parent).findViewById(R.id.etxtview)).getText().toString());
        }
    }

    @Test
    public void aUssdCodeThatIsAlreadyATelUriKeepsOnePrefix() {
        // Given "tel:*100#", the result keeps a single tel: prefix and encodes # as %23.
        assertEquals("tel:*100%23", Tools.INSTANCE.ussdToCallableUri("tel:*100#").toString());
    }
}
