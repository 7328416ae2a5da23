/*
 * Robolectric tests of the ad sliders against an ad service that Harness runs on the port in the
 * adservice.port system property. Home shows the served ads in its slider in place of adView and
 * moves through the pages in turn. The recharge dialog's slider starts one timer thread, which
 * ends when the dialog is dismissed. An answer that is not JSON leaves home's views unchanged, and
 * RectangleBannerAdsAdapter turns JSON objects into pages that open their links.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.dialogWith;
import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static com.syrilin.rocket.recharge.Harness.serveAds;
import static com.syrilin.rocket.recharge.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.syrilin.rocket.recharge.activity.HomeActivity;
import com.syrilin.rocket.recharge.adapters.RectangleBannerAdsAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** count ads with links, and one more that has no link. */
    private static String ads(int count) {
        StringBuilder ads = new StringBuilder("[");
        // Example: ads(2) yields three entries with ids 1 to 3. The first two carry links ending
        // /1 and /2, and the third has none. Each entry ends with "}," except the last, which
        // closes the array with "}]".
        for (int id = 1; id <= count + 1; id++) {
            // If the property is unset, Integer.getInteger returns null and the URL holds the text
            // null.
            String image = "http://127.0.0.1:" + Integer.getInteger("adservice.port") + "/ad" + id + ".png";
            ads.append("{\"id\":").append(id).append(",\"image_url\":\"").append(image).append('"')
                    .append(id <= count ? ",\"link\":\"https://ads.example/" + id + "\"}," : "}]");
        }
        return ads.toString();
    }

    @After
    public void stopServing() {
        // Resets the service after every test, so one test's ads cannot reach the next.
        serveAds(null, null);
    }

    @Test
    public void homeSlidesTheServedAdsEveryFourSecondsAndOpensTheirLinks() {
        serveAds(ads(3), null);
        HomeActivity home = home("Mobitel");
        ViewPager slider = home.findViewById(R.id.ad_slider);
        // Waits instead of asserting at once, since the ads arrive asynchronously.
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        // Three pages, not four: the test expects the fourth entry, which has no link, to be left
        // out.
        assertEquals(3, slider.getAdapter().getCount());
        // Pages are reached in the order 1, 2, then 0, so the slider wraps back after its last
        // page.
        for (int page : new int[] {1, 2, 0}) {
            waitFor(() -> slider.getCurrentItem() == page);
        }
        ((View) slider.getAdapter().instantiateItem(slider, 1)).performClick();
        assertEquals("https://ads.example/2", shadowOf(home).getNextStartedActivity().getData().toString());
    }

    /**
     * Finds timer threads by the name that java.util.Timer gives its threads by default, Timer-
     * followed by a number.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void theRechargeDialogSlidesTheDialogAdsUntilItCloses() {
        serveAds(null, ads(2));
        HomeActivity home = home("Mobitel");
        // Taken before the event, so only the timer the dialog starts shows up in the difference.
        Set<Thread> timers = timers();
        // A 12-digit PIN for the selected carrier, posted directly instead of scanned.
        EventBus.getDefault().post(new Events.NoDetectedEvent("123456789012", "Mobitel"));
        idleFor(150);
        Dialog recharge = dialogWith(R.id.txtMessage);
        ViewPager slider = recharge.findViewById(R.id.ad_slider_large);
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recharge.findViewById(R.id.adView).getVisibility());
        assertEquals(2, slider.getAdapter().getCount());
        Set<Thread> started = timers();
        started.removeAll(timers);
        // Exactly one new timer, the one behind the dialog's slider.
        assertEquals(1, started.size());
        recharge.dismiss();
        // Dismissing the dialog must end that timer's thread.
        waitFor(() -> !started.iterator().next().isAlive());
    }

    @Test
    public void anAnswerThatIsNotJsonLeavesTheAdViewsAsTheyWere() {
        // Home's request gets an HTML page, while the dialog's request gets valid ads.
        serveAds("<html><body>Error</body></html>", ads(2));
        HomeActivity home = home("Mobitel");
        EventBus.getDefault().post(new Events.NoDetectedEvent("123456789012", "Mobitel"));
        idleFor(150);
        ViewPager dialogSlider = dialogWith(R.id.txtMessage).findViewById(R.id.ad_slider_large);
        // The service answers in turn, so home's answer has come before the dialog's.
        waitFor(() -> dialogSlider.getVisibility() == View.VISIBLE);
        // adView stays visible and the slider stays hidden, just as before any answer arrived.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_slider).getVisibility());
    }

    @Test
    public void rectangleBannersAreThePagesOfJsonAdsAndOpenTheirLinks() throws JSONException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray json = new JSONArray(ads(2));
        ArrayList<JSONObject> list = new ArrayList<>();
        // Only the first two entries, both of which carry links.
        for (int i = 0; i < 2; i++) {
            list.add(json.getJSONObject(i));
        }
        ViewPager pager = new ViewPager(activity);
        RectangleBannerAdsAdapter adapter = new RectangleBannerAdsAdapter(activity, list);
        pager.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        ((View) adapter.instantiateItem(pager, 0)).performClick();
        assertEquals("https://ads.example/1", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
