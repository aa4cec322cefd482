/*
 * Checks the quick-settings tiles that the sidebar service keeps in launcher cards. startWithTiles
 * puts wifi, brightness and ringer tiles (groups 102, 100, 106) into the card of type 12, and wifi
 * and storage tiles (102, 1003) into card 17, then starts the service again so the tiles are
 * loaded back from the database. The tests click tiles and compare the system settings, the ringer
 * mode, the icon resource, the toast text and the started settings activity. They also check that
 * a wifi state broadcast redraws every wifi tile. The helpers look up a card by type and a tile by
 * group on every call.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

	/**
	 * Takes the first card the manager holds for the type, so at least one card of that type must
	 * exist.
	 */
	private static CardItem card(int type) {
		return (CardItem) com.sysatix.sidebarlauncher.cards.CardManager.getInstance().getCardsByType(type).get(0);
	}

	/**
	 * Looks the view up afresh on each call and returns the first item whose group matches. If no
	 * item matches, the test fails with an AssertionError that names the group and the card.
	 */
	private static View tile(int type, int group) {
		for (Object o : card(type).getItems()) {
			if (((LauncherItem) o).group == group) {
				return ((LauncherItem) o).getView();
			}
		}
		throw new AssertionError("no tile " + group + " in card " + type);
	}

	/**
	 * Compares tiles by the resource id their image drawable was created from, which Robolectric's
	 * shadow records, rather than by pixels.
	 */
	private static int icon(View tile) {
		return shadowOf(((ImageView) tile.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	/** First run stores the cards; the tiles are stored in them; a second start loads them back. */
	private static ServiceController<SidebarService> startWithTiles() {
		// startCommand(0, 0) passes no flags and start id 0. After create, the cards of types 12
		// and 17 exist, so card() can find them.
		ServiceController<SidebarService> first = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		SidebarService service = first.get();
		// These three groups are clicked below as the brightness (100), wifi (102) and ringer
		// (106) tiles.
		for (int group : new int[] { 100, 102, 106 }) {
			CardManager.getInstance(service).createItem(service, card(12), group);
		}
		// Group 102 goes into both cards, so the broadcast test can check that both copies are
		// redrawn.
		for (int group : new int[] { 102, 1003 }) {
			CardManager.getInstance(service).createItem(service, card(17), group);
		}
		// A tile of a group that no tile class knows, stored first in the tools card, is left out.
		AppIconCache db = AppIconCache.getInstance(service);
		// Moves every stored item of card 17 down one position, matched by the card's rowId, so
		// the row inserted next can take position 0 without a clash.
		db.getWritableDatabase().execSQL("UPDATE items SET position = position + 1 WHERE container = ?", new Object[] { card(17).rowId });
		// Inserts group 999 at position 0 with null in the remaining columns. The second start has
		// to skip this row for the tile lookups to still succeed.
		db.insertItem(card(17).rowId, 999, 0, 17, null, null, null, null);
		// The first service is destroyed before a new one is built and started, so the returned
		// controller holds the service that loaded the tiles back.
		first.destroy();
		return Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
	}

	@Test
	public void tilesDoTheirActions() throws Exception {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Wifi starts off, so the first click has to turn it on and switch the icon from off to
		// on.
		wifi.setWifiEnabled(false);
		// Brightness starts in automatic mode (1) at level 100, which is the first state of the
		// cycle below.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts normal and a vibrator is reported present, so the three clicks below
		// are expected to give vibrate, then silent, then normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ServiceController<SidebarService> sc = startWithTiles();

		View wifiTile = tile(12, 102);
		assertEquals(R.drawable.custom_icon_wifi_off, icon(wifiTile));
		wifiTile.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.custom_icon_wifi_on, icon(wifiTile));

		// automatic -> 30 -> 102 -> 255 -> automatic
		int[][] cycle = { { 0, 30 }, { 0, 102 }, { 0, 255 }, { 1, 255 } };
		// Each click is one step. From mode 1 at level 100, the first click gives manual (0) at
		// 30. After manual at 255, the next click only sets the mode back to 1 and leaves the
		// level at 255.
		for (int[] step : cycle) {
			tile(12, 100).performClick();
			assertEquals(step[0], Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
			assertEquals(step[1], Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		}

		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		int[] icons = { R.drawable.ic_ringer_vibrate, R.drawable.ic_ringer_silent, R.drawable.ic_ringer_normal };
		for (int i = 0; i < modes.length; i++) {
			tile(12, 106).performClick();
			assertEquals(modes[i], audio.getRingerMode());
			assertEquals(icons[i], icon(tile(12, 106)));
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100 blocks, 60 free and 50 available. The toast expects 50 × 4096 bytes, so
		// the tile reports the available count, not the free one, at StatFs's block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 60, 50);
		tile(17, 1003).performClick();
		assertEquals("Free storage: " + Formatter.formatFileSize(ctx, 50 * 4096L), ShadowToast.getTextOfLatestToast());

		// Registers a settings activity that answers ACTION_WIFI_SETTINGS in the DEFAULT category,
		// so the long press has an activity to resolve to.
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.WifiSettings");
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(settings);
		IntentFilter filter = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(settings, filter);
		// performLongClick returns true only if the tile's long-click listener handled the press.
		assertTrue(tile(17, 102).performLongClick());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		sc.destroy();
	}

	@Test
	public void wifiBroadcastRedrawsTile() {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Wifi starts off, so the tile in card 17 starts with the off icon.
		wifi.setWifiEnabled(false);
		ServiceController<SidebarService> sc = startWithTiles();
		assertEquals(R.drawable.custom_icon_wifi_off, icon(tile(17, 102)));

		// Changing the wifi state alone does not redraw the tile; the icon stays off until the
		// state-changed broadcast is delivered.
		wifi.setWifiEnabled(true);
		assertEquals(R.drawable.custom_icon_wifi_off, icon(tile(17, 102)));
		ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// The broadcast is delivered through the main looper, which must be idled before the
		// receiver runs and redraws.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.custom_icon_wifi_on, icon(tile(17, 102)));
		// One broadcast redraws the wifi tile in both cards.
		assertEquals(R.drawable.custom_icon_wifi_on, icon(tile(12, 102)));
		sc.destroy();
	}
}
