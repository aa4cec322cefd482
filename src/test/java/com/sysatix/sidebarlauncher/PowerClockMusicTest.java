/*
 * Drives a started SidebarService under Robolectric and checks three of its cards, each found by
 * type through CardManager: the power card (18), the clock card (19) and the music card (20). Each
 * test first seeds the shadowed system state, such as running processes, memory, the next-alarm
 * setting or media-button receivers. It then calls start(), which keeps the controller for
 * tearDown and idles the main looper so work posted during startup has run. Taps go through tap(),
 * which sends a down/up pair to the window root rather than to the button, so a view laid over the
 * button receives them first.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.billing.BillingStandIn;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Power, clock, music: the cards of the running sidebar. */
@RunWith(RobolectricTestRunner.class)
public class PowerClockMusicTest {
	private Application app;
	/**
	 * Set only by start(), so every test must call start() or tearDown throws a
	 * NullPointerException.
	 */
	private ServiceController<SidebarService> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private SidebarService start() {
		// The service is built with no intent, and zero is passed for both the flags and the start
		// id.
		controller = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		// Runs what the service posted while starting, so the cards are filled before the
		// assertions read them.
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View card(int type) {
		// Takes the first card of the type; an unloaded type throws IndexOutOfBoundsException
		// here.
		return (View) ((BaseCard) CardManager.getInstance().getCardsByType(type).get(0)).widgetView;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger tap on the middle of the view id of a card scrolled into view, dispatched to the sidebar window. */
	private static void tap(SidebarService service, int type, int id) {
		CardItem card = (CardItem) CardManager.getInstance().getCardsByType(type).get(0);
		// The card is added before its position is read, so getLocationInWindow measures it where
		// it sits in the sidebar.
		SidebarManager.getInstance().addCard(card);
		View target = card.widgetView.findViewById(id);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// The centre in window coordinates: a target at (10, 200) that is 100 by 40 gives (60,
		// 220).
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The events go to rootView, the window's root, so normal dispatch decides which view
		// under that point receives them.
		service.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event follows 50 ms after the down at the same point, which makes the pair a tap;
		// idle() then runs work posted by the click handler.
		service.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void powerUnpaidShowsSamplesUnderCover() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// One running process belongs to another package, so a clean that did run would have a
		// package to kill.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
				"com.example.other", 42, new String[] { "com.example.other" })));
		SidebarService service = start();
		View power = card(18);
		// No battery broadcast or memory info is seeded here, so these fixed strings are what the
		// unpaid card shows, and its divider stays visible.
		assertEquals("50", text(power, R.id.battery_level));
		assertEquals("2G", text(power, R.id.primary_text));
		assertEquals(View.VISIBLE, power.findViewById(R.id.divider).getVisibility());
		// The cover takes the finger that lands on the clean button.
		tap(service, 18, R.id.button_clean);
		// A null background package means no kill was requested, so the tap never reached the
		// clean handler.
		assertNull(shadowOf(am).getBackgroundPackage());
		assertFalse(service.isSidebarShown());
		boolean recorded = false;
		// At least one line logged under "analytics" must hold both the cover's event name and the
		// code "100002".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
			recorded |= item.msg.contains("power_preset_cover") && item.msg.contains("100002");
		}
		assertTrue(recorded);
	}

	@Test
	public void powerPaidShowsBatteryAndMemoryAndCleans() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB free; the expected texts come from
		// Formatter, so they match the locale's format.
		memory.totalMem = 4L << 30;
		memory.availMem = 1L << 30;
		shadowOf(am).setMemoryInfo(memory);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
				"com.example.other", 42, new String[] { "com.example.other" })));
		SidebarService service = start();
		// The purchase is set after start, so the card must redraw on its own, without a restart.
		BillingStandIn.setPurchased(app, "sidebarlauncher_power", true);
		// A sticky broadcast with level 77, which the card shows as it stands.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
		idle();

		View power = card(18);
		// Paid, the divider is gone, the reverse of the unpaid case.
		assertEquals(View.GONE, power.findViewById(R.id.divider).getVisibility());
		assertEquals("77", text(power, R.id.battery_level));
		assertEquals(Formatter.formatShortFileSize(app, 4L << 30), text(power, R.id.primary_text));
		assertEquals(Formatter.formatShortFileSize(app, 1L << 30), text(power, R.id.secondary_text));

		tap(service, 18, R.id.button_clean);
		// Paid, the same tap reaches the clean handler, which kills the one seeded package; the
		// shadow records the last package killed.
		assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
		assertEquals(app.getString(R.string.clear_memory_no_finish), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clockShowsNextAlarmRedrawsOnTickAndOpensAlarms() {
		// The card shows this formatted string exactly as stored.
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:00");
		start();
		View clock = card(19);
		assertEquals("Mon 07:00", text(clock, R.id.alarm));
		TextView time = (TextView) clock.findViewById(R.id.wsl_clock_time);
		// Clearing the text first means any non-empty text after the tick proves the receiver
		// redrew the clock.
		time.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertFalse(time.getText().toString().isEmpty());

		// A direct click on the view that bypasses the window: no cover lies over this card.
		clock.findViewById(R.id.alarm).performClick();
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void musicPlayerChosenFromReceiversFollowsItsBroadcasts() {
		// Two packages, each with a receiver for ACTION_MEDIA_BUTTON; the card builds its player
		// choice from these receivers.
		for (String pkg : new String[] { "com.example.player1", "com.example.player2" }) {
			ComponentName receiver = new ComponentName(pkg, pkg + ".MediaButtonReceiver");
			shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
			shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
					new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
		}
		SidebarService service = start();
		View music = card(20);
		assertEquals(View.VISIBLE, music.findViewById(R.id.music_widget).getVisibility());
		// Open adds the player ListView as a direct child of rootView; the loop keeps the last
		// ListView it finds.
		music.findViewById(R.id.open).performClick();
		ListView players = null;
		for (int i = 0; i < service.rootView.getChildCount(); i++) {
			if (service.rootView.getChildAt(i) instanceof ListView) {
				players = (ListView) service.rootView.getChildAt(i);
			}
		}
		// Position 1 is the second player; the choice must be stored in the row whose column 1
		// equals 20, and column 5 of that row is read.
		players.performItemClick(null, 1, 0);
		Cursor c = AppIconCache.getInstance(app).queryCategories();
		String stored = null;
		while (c.moveToNext()) {
			if (c.getInt(1) == 20) stored = c.getString(5);
		}
		c.close();
		assertEquals("com.example.player2", stored);

		// The player names a track without an art file: its album is looked up in the media store, and the row let go.
		Robolectric.setupContentProvider(ListCardsTest.FakeProvider.class, "media");
		ContentValues track = new ContentValues();
		track.put("album_id", -1L);
		ListCardsTest.FakeProvider.rows.put("media", Arrays.asList(track));
		// The action is the chosen package followed by ".metachanged", and it carries the track
		// name and id; the card must show the name.
		app.sendBroadcast(new Intent("com.example.player2.metachanged").putExtra("track", "Song A").putExtra("id", 5L));
		idle();
		assertEquals("Song A", text(music, R.id.desc));
		// A closed last cursor shows the card closed its media lookup after reading it.
		assertTrue(ListCardsTest.FakeProvider.lastCursor.isClosed());

		View next = music.findViewById(R.id.nextTrack);
		next.performClick();
		// The AudioManager comes from the view's own context, which is the one the card dispatches
		// keys through.
		AudioManager audio = (AudioManager) next.getContext().getSystemService(Context.AUDIO_SERVICE);
		List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
		// Exactly two events are dispatched, and only the first one's key code is checked.
		assertEquals(2, keys.size());
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());
	}
}
