/*
 * Tests for the update banner on home, which is driven by Remote Config values that publish()
 * writes to a temporary properties file named by a system property. The @After clears that
 * property so later tests see nothing published, in which case the fetch fails and the defaults
 * stand. A published version_code_android of 21 shows the banner with whats_new_android, while 20,
 * treated here as the app's own version, shows nothing. installApp registers an activity for one
 * VIEW URI. Together with checkActivities(true), this makes the update button's choice between the
 * store app and the web page visible.
 */
package com.syrilin.rocket.recharge;

import static com.syrilin.rocket.recharge.Harness.home;
import static com.syrilin.rocket.recharge.Harness.idleFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.syrilin.rocket.recharge.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateBannerTest {

    @After
    public void unpublish() {
        System.clearProperty("rocket.remoteconfig.file");
    }

    private static void publish(String config) throws IOException {
        File published = File.createTempFile("remote-config", ".properties");
        Files.write(published.toPath(), config.getBytes());
        // Home reads the published values from this file when it fetches Remote Config.
        System.setProperty("rocket.remoteconfig.file", published.getPath());
    }

    private static void installApp(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // The scheme gives each URI its own package: "app.for.market" or "app.for.http".
        app.activityInfo.packageName = "app.for." + Uri.parse(uri).getScheme();
        app.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void aNewerPublishedVersionShowsTheBannerThatOpensTheStore() throws IOException {
        publish("version_code_android=21\nwhats_new_android=Reads worn cards\n");
        HomeActivity home = home("Mobitel");
        // This lets the fetch's completion run, so the banner is updated before the checks.
        idleFor(100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.updateAppView).getVisibility());
        assertEquals("Reads worn cards", ((TextView) home.findViewById(R.id.txtWhatsnew)).getText().toString());

        String market = "market://details?id=com.syrilin.rocket.recharge";
        String web = "http://play.google.com/store/apps/details?id=com.syrilin.rocket.recharge";
        // With this on, starting an activity that nothing resolves throws instead of being
        // recorded. So the first click, with only the web viewer installed, must open the web
        // page, and the second, after a store app is added, must prefer the market URI.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp(web);
        home.findViewById(R.id.btnUpdate).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData().toString());
        installApp(market);
        home.findViewById(R.id.btnUpdate).performClick();
        assertEquals(market, shadowOf(home).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theSameVersionOrNothingPublishedShowsNoBanner() throws IOException {
        publish("version_code_android=20\nwhats_new_android=Reads worn cards\n");
        HomeActivity home = home("Mobitel");
        idleFor(100);
        assertEquals(View.GONE, home.findViewById(R.id.updateAppView).getVisibility());

        // With nothing published the fetch fails, and a fresh home still hides the banner.
        unpublish();
        home = home("Mobitel");
        idleFor(100);
        assertEquals(View.GONE, home.findViewById(R.id.updateAppView).getVisibility());
    }
}
