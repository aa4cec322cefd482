/*
 * Checks that the sidebar window opens with ten cards and that their rows persist. shownCards
 * confirms the service's root view was added to the window manager. It also checks that
 * CardManager's list and the window's cardList hold the same ten cards in the same order, each
 * with a view and a non-empty title, and that types 11 to 20 all appear; it returns their row ids.
 * A restart must show the same row ids and still keep exactly ten stored categories, so a second
 * start reads the stored rows rather than adding new ones.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen starts the sidebar once drawing over other apps is granted; the window
 * opens with the ten cards; a restart loads the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarServiceTest {

	/** The ten cards shown, checked against the window; returns their row ids. */
	private ArrayList<Long> shownCards(SidebarService service) {
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// The shadow keeps every view added to the window manager, so the root view's presence
		// proves the window was opened.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		assertTrue(windows.contains(service.rootView));
		ArrayList<Long> rows = new ArrayList<Long>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		ArrayList cards = CardManager.getInstance().loadCards(service);
		assertEquals(10, cards.size());
		// Equal child counts mean cardList holds no view other than the cards.
		assertEquals(10, service.cardList.getChildCount());
		for (int i = 0; i < cards.size(); i++) {
			BaseCard card = (BaseCard) cards.get(i);
			// Identity, not equality: the child at position i must be that card's own itemView.
			assertSame(card.itemView, service.cardList.getChildAt(i));
			assertTrue(card.hasView());
			assertFalse(TextUtils.isEmpty(card.getTitle()));
			rows.add(card.rowId);
			types.add(card.type);
		}
		// Ten cards and all ten types from 11 to 20 mean each type appears exactly once.
		for (int type = 11; type <= 20; type++) {
			assertTrue(types.contains(type));
		}
		return rows;
	}

	private int storedRows(Context context) {
		Cursor c = AppIconCache.getInstance(context).queryCategories();
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void showsTenCardsAndReloadsThemOnRestart() {
		ServiceController<SidebarService> first = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		ArrayList<Long> rows = shownCards(first.get());
		// One stored category row per shown card.
		assertEquals(10, storedRows(first.get()));
		first.destroy();

		ServiceController<SidebarService> second = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		// ArrayList equality compares in order, so the restart must load the same rows in the same
		// order.
		assertEquals(rows, shownCards(second.get()));
		assertEquals(10, storedRows(second.get()));
		second.destroy();
	}

	@Test
	public void launcherAsksForOverlayThenStartsSidebar() {
		// Without the overlay permission the launcher opens the overlay settings page for its own
		// package and starts no service.
		ActivityController<MainActivity> denied = Robolectric.buildActivity(MainActivity.class).setup();
		Intent settings = shadowOf(denied.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals("package:com.sysatix.sidebarlauncher", settings.getDataString());
		assertNull(shadowOf(denied.get()).getNextStartedService());
		denied.destroy();

		ShadowSettings.setCanDrawOverlays(true);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(launcher.get()).getNextStartedService();
		assertEquals(SidebarService.class.getName(), started.getComponent().getClassName());
		// The service is built from the intent the launcher actually started, not from a fresh
		// one.
		ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class, started).create().startCommand(0, 0);
		shownCards(service.get());
		launcher.destroy();
		service.destroy();
	}
}
