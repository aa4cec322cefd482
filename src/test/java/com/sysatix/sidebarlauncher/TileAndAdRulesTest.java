/*
 * Covers two areas. For tiles, startWithTiles stores brightness, auto-rotate and airplane tiles in
 * card 12, then restarts the service so they are loaded from storage. Tests change system
 * settings, refresh or click tiles, and compare the drawn icon's resource id. For ads, a local
 * server serves a config file from a temporary folder; the fetcher's listener fills a three-slot
 * array whose last slot is the done flag, and awaitLoad pumps the main looper until that flag is
 * set.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.ads.AdConfigRequest;
import com.sysatix.sidebarlauncher.ads.AdLoadListener;
import com.sysatix.sidebarlauncher.ads.BoatConfigFetcher;
import com.sysatix.sidebarlauncher.ads.BoatConfigRequest;
import com.sysatix.sidebarlauncher.ads.ConfigParams;
import com.sysatix.sidebarlauncher.ads.server.AdServerStandIn;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.LauncherItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Rules under the tiles and the ad config that the other tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class TileAndAdRulesTest {

	private static CardItem card12() {
		// The first card of type 12, read from cards.CardManager.
		return (CardItem) com.sysatix.sidebarlauncher.cards.CardManager.getInstance().getCardsByType(12).get(0);
	}

	private static View tile(int group) {
		for (Object o : card12().getItems()) {
			// Returns the first item of the group; when none matches, the AssertionError names the
			// missing group.
			if (((LauncherItem) o).group == group) {
				return ((LauncherItem) o).getView();
			}
		}
		throw new AssertionError("no tile " + group);
	}

	private static int icon(int group) {
		// getCreatedFromResId gives the resource the drawable came from, so icons compare as
		// resource ids.
		return shadowOf(((ImageView) tile(group).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	/** Stores brightness (100), auto-rotate (101) and airplane (108) tiles in card 12, then starts again. */
	private static ServiceController<SidebarService> startWithTiles() {
		ServiceController<SidebarService> first = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		SidebarService service = first.get();
		for (int group : new int[] { 100, 101, 108 }) {
			// Tiles are stored through the first service, which is then destroyed, so the second
			// start must read them back from storage.
			CardManager.getInstance(service).createItem(service, card12(), group);
		}
		first.destroy();
		return Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
	}

	@Test
	public void tilesShowTheirState() {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentResolver cr = ctx.getContentResolver();
		// Manual brightness and airplane off are set before start, so the tiles begin from a known
		// state.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
		ServiceController<SidebarService> sc = startWithTiles();

		// brightness icon: <=30 min, >=230 max, else mid; automatic shows auto whatever the level
		int[][] levels = { { 0, 30, R.drawable.ic_brightness_min }, { 0, 31, R.drawable.ic_brightness_mid },
				{ 0, 229, R.drawable.ic_brightness_mid }, { 0, 230, R.drawable.ic_brightness_max },
				{ 1, 30, R.drawable.ic_brightness_auto } };
		// Each row holds the mode, the level and the expected icon; the rows sit on both sides of
		// each threshold, and mode 1 with level 30 must show auto, not min.
		for (int[] l : levels) {
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, l[0]);
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, l[1]);
			// Redraws only the brightness group before its icon is read.
			card12().refreshGroup(100);
			assertEquals("mode " + l[0] + " level " + l[1], l[2], icon(100));
		}

		// auto-rotate: a missing setting shows off and a tap writes nothing; a stored 0 turns on, 1 off
		assertEquals(R.drawable.ic_auto_rotate_off, icon(101));
		tile(101).performClick();
		assertNull(Settings.System.getString(cr, Settings.System.ACCELEROMETER_ROTATION));
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		tile(101).performClick();
		assertEquals("1", Settings.System.getString(cr, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.ic_auto_rotate_on, icon(101));
		tile(101).performClick();
		assertEquals("0", Settings.System.getString(cr, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.ic_auto_rotate_off, icon(101));

		// airplane: toggling is blocked from API 17 on, so a tap opens its settings and writes nothing
		assertEquals(R.drawable.tile_airplane, icon(108));
		tile(108).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, opened.getAction());
		// The default of -1 would show if the setting were missing; 0 means the seeded value is
		// unchanged.
		assertEquals(0, Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, -1));

		// the airplane broadcast redraws the airplane tile; a null intent or empty action is ignored
		Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 1);
		// Airplane is now stored as on, yet after a null intent and an intent without an action
		// the icon stays off, which shows both were ignored.
		new QuickSettingsReceiver(sc.get()).onReceive(ctx, null);
		new QuickSettingsReceiver(sc.get()).onReceive(ctx, new Intent());
		assertEquals(R.drawable.tile_airplane, icon(108));
		ctx.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// Delivers the broadcast so the receiver redraws the tile.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.tile_airplane_on, icon(108));
		sc.destroy();
	}

	@Test
	public void adConfigDropsMissingAdsAndBuildsLinkOnce() throws Exception {
		File dir = Files.createTempDirectory("adserver").toFile();
		AdServerStandIn server = new AdServerStandIn(dir);
		// Port 0 lets the server choose a free port, and the port it returns completes the base
		// address.
		String base = "http://127.0.0.1:" + server.start(0);
		// setProperty returns the earlier value, which the finally block puts back.
		String address = System.setProperty("sidebarlauncher.adserver", base + "/textbanner?package=com.sysatix.sidebarlauncher");
		final Object[] got = new Object[3];
		BoatConfigFetcher.getInstance().addListener(new AdLoadListener() {
			public void onAdConfigLoaded(AdConfigRequest a, BoatConfigRequest b, ConfigParams p) {
				got[0] = a;
				got[1] = b;
				got[2] = Boolean.TRUE;
			}

			public void onLoadFailed() {
			}
		});
		Context ctx = RuntimeEnvironment.getApplication();
		ContentResolver cr = ctx.getContentResolver();
		// A known ANDROID_ID gives the ANDROIDID extra a known value.
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "dev42");
		try {
			File config = new File(dir, "textbanner");
			Files.write(config.toPath(), ("{\"color\":\"#ff0000\",\"content\":\"Hi\",\"url\":\"http://ads.example/land\","
					+ "\"creative\":\"c.png\",\"creative_land\":\"l.png\","
					+ "\"extra\":[{\"name\":\"aid\",\"type\":\"ANDROIDID\"}]}").getBytes());
			awaitLoad(got);
			// The first slot holds the text ad and the second the other ad.
			AdConfigRequest text = (AdConfigRequest) got[0];
			assertNotNull(got[1]);
			// no query in the ad link: the extras join with "?"; the link is kept from the first call
			assertEquals("http://ads.example/land?aid=dev42", text.buildUrl(ctx));
			Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "other");
			// A changed ANDROID_ID leaves the link unchanged, so the first build is kept.
			assertEquals("http://ads.example/land?aid=dev42", text.buildUrl(ctx));

			// a later config without the text ad's colour or the landscape creative drops both ads
			Files.write(config.toPath(), "{\"content\":\"Hi\",\"url\":\"http://ads.example/land\",\"creative\":\"c.png\"}".getBytes());
			// The flag is cleared before the reload, so awaitLoad waits for the new result instead
			// of seeing the old one.
			got[2] = null;
			BoatConfigFetcher.getInstance().loadConfig();
			awaitLoad(got);
			// Both slots come back null from the second load.
			assertNull(got[0]);
			assertNull(got[1]);
		} finally {
			// The property is restored and the server stopped even when an assertion fails.
			System.setProperty("sidebarlauncher.adserver", address);
			server.stop();
		}
	}

	private static void awaitLoad(Object[] got) throws InterruptedException {
		// At most 1000 rounds of idling and a 10 ms sleep, about ten seconds, so work the fetch
		// posts to the main looper gets to run.
		for (int i = 0; i < 1000 && got[2] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A load that never reports fails here instead of hanging.
		assertNotNull(got[2]);
	}
}
