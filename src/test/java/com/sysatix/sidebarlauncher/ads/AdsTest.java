/*
 * Runs the app's ad flow against AdServerStandIn, a local HTTP server that serves files from a
 * temp directory and records request paths. setUp points the sidebarlauncher.adserver system
 * property at it, and tearDown restores the old value. The first test waits for BoatConfigFetcher
 * to load the config, checks the params and creative URLs, then shows the exit interstitial from
 * MainActivity's back press and taps it. The second test expects three failed fetches to end in
 * onLoadFailed. The third expects a purchased remove-ads item to produce no banner, no
 * interstitial and no creative download. await spins the main looper so that background work and
 * the results it posts both progress.
 */
package com.sysatix.sidebarlauncher.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.sysatix.sidebarlauncher.MainActivity;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.ads.server.AdServerStandIn;
import com.sysatix.sidebarlauncher.billing.BillingStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The app fetches the ad config from the stand-in ad server and the launcher screen shows the exit ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Directory whose files the server serves; writeConfig fills it, and a test that leaves it
     * empty gets 404s.
     */
    private File dir;
    private AdServerStandIn server;
    /**
     * The server's base URL with the port that start returned. The creative URLs in the config are
     * built from it, so their downloads come back to this server.
     */
    private String base;
    /**
     * The property value before the test, put back in tearDown. Null means it was unset, so
     * tearDown clears it instead of setting it: System.setProperty throws NullPointerException on
     * a null value.
     */
    private String adserver;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("adserver").toFile();
        server = new AdServerStandIn(dir);
        // start(0) returns the port the server listens on, and that port goes into base.
        base = "http://127.0.0.1:" + server.start(0);
        // SidebarApp.onCreate has queued the load; it reads the address when it runs
        adserver = System.getProperty("sidebarlauncher.adserver");
        System.setProperty("sidebarlauncher.adserver", base + "/textbanner?package=com.sysatix.sidebarlauncher");
    }

    @After
    public void tearDown() {
        server.stop();
        if (adserver == null) {
            System.clearProperty("sidebarlauncher.adserver");
        } else {
            System.setProperty("sidebarlauncher.adserver", adserver);
        }
    }

    /** Runs the main looper until done says so, while the background tasks work. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds. Unlike a plain
        // poll, it asserts done at the end, so a timeout fails right here.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private void writeConfig(int adType) throws Exception {
        // The JSON gives a landing url with one query parameter, portrait and landscape creatives
        // on this server, and an extra named aid filled from ANDROID_ID. It also carries ad_type
        // and ad_platform as strings, which params.getInt is expected to read as ints.
        Files.write(new File(dir, "textbanner").toPath(), ("{\"color\":\"#ff0000\",\"content\":\"Hi\","
                + "\"url\":\"http://ads.example/land?a=1\",\"creative\":\"" + base + "/port.png\","
                + "\"creative_land\":\"" + base + "/land.png\",\"extra\":[{\"name\":\"aid\",\"type\":\"ANDROIDID\"}],"
                + "\"onlineconfigure\":[{\"ad_type\":\"" + adType + "\"},{\"ad_platform\":\"1\"}]}").getBytes());
        // Both creatives are 4x4 PNGs, so their downloads have non-empty bodies for the cache-file
        // check.
        for (String name : new String[] {"port.png", "land.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    @Test
    public void configFetchedAndExitAdShownAndTapped() throws Exception {
        writeConfig(1);
        // dev42 is the value the aid extra must add to the landing url.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        final BoatConfigFetcher fetcher = BoatConfigFetcher.getInstance();
        // Waits until the fetcher has params and SidebarApp holds that very same object, so both
        // the load and its delivery to the app have completed.
        await(() -> fetcher.getParams() != null && SidebarApp.exitAdParams == fetcher.getParams());

        assertTrue(server.requests.contains("/textbanner"));
        ConfigParams params = fetcher.getParams();
        assertEquals(1, params.getInt("ad_type", 0));
        assertEquals(1, params.getInt("ad_platform", 0));
        BoatConfigRequest req = SidebarApp.exitAdRequest;
        assertEquals(base + "/port.png", req.creative);
        assertEquals(base + "/land.png", req.creativeLand);

        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        // buildUrl appends each extra to the url's existing query with &, giving a=1 followed by
        // aid=dev42.
        assertEquals("http://ads.example/land?a=1&aid=dev42", req.buildUrl(activity));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
        // The landscape creative is cached under boat_creative_cache in a file named by the URL
        // string's hashCode. Waiting for it to be non-empty means the download has finished before
        // back is pressed.
        final File land = new File(activity.getCacheDir(), "boat_creative_cache/" + req.creativeLand.hashCode());
        await(() -> land.length() > 0);
        activity.onBackPressed();

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoatInterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Robolectric only records the started intent, so the test replays it into a new activity
        // in order to tap the ad.
        BoatInterstitialAdActivity ad = Robolectric.buildActivity(BoatInterstitialAdActivity.class, shown).setup().get();
        ad.findViewById(R.id.iv_boat_interstitial_root).performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/land?a=1&aid=dev42", opened.getDataString());
        assertTrue(ad.isFinishing());
        launcher.destroy();
    }

    @Test
    public void failingServerIsRetriedThenReported() throws Exception {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must still set the flag.
        final boolean[] failed = new boolean[1];
        BoatConfigFetcher.getInstance().addListener(new AdLoadListener() {
            public void onAdConfigLoaded(AdConfigRequest a, BoatConfigRequest b, ConfigParams p) {
            }

            public void onLoadFailed() {
                failed[0] = true;
            }
        });
        // no config file: the server answers 404
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            // Each round waits for the n-th request and for retryCount to reach n. It then moves
            // the main looper clock 10 seconds ahead, so that a retry scheduled on it becomes due.
            await(() -> server.requests.size() == n);
            await(() -> BoatConfigFetcher.getInstance().retryCount == n);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        }
        assertTrue(failed[0]);
        // Exactly three requests: after the third failure, no further retry may reach the server.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void removedAdsRequestNothing() throws Exception {
        writeConfig(1);
        final BoatConfigFetcher fetcher = BoatConfigFetcher.getInstance();
        // The config and boat request are loaded and handed to SidebarApp before the purchase is
        // recorded, so only the purchase can stop the ads.
        await(() -> fetcher.getBoatRequest() != null && SidebarApp.exitAdRequest == fetcher.getBoatRequest());
        // Records the remove-ads item as purchased through BillingStandIn before MainActivity is
        // built.
        BillingStandIn.setPurchased(RuntimeEnvironment.getApplication(), "sidebarlauncher_removeads", true);

        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        // Uses fixed rounds instead of await because nothing is expected to happen; this still
        // gives any creative download time to reach the server before the request count is
        // checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.onBackPressed();
        assertFalse(BannerAds.isCreated());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(1, server.requests.size()); // the config only, no creative
        launcher.destroy();
    }
}
