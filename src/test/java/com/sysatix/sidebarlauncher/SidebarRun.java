/*
 * Runs the app from its launcher screen and prints the sidebar instead of asserting anything. It
 * grants drawing over other apps in the shadowed settings, sets up MainActivity and builds
 * SidebarService from the very intent the activity started. For each loaded card it prints "[type]
 * title:" followed by the titles of the card's items.
 */
package com.sysatix.sidebarlauncher;

import static org.robolectric.Shadows.shadowOf;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.ToggleTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the program here: opens the launcher screen under Robolectric, granting drawing over other
 * apps as the device's user would, runs the SidebarService it starts and prints what the sidebar
 * shows, each card's title and its items (mvn -q test -Dtest=SidebarRun).
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarRun {
	@Test
	public void run() {
		// This must come before the activity is set up; without it MainActivity sends the user to
		// the permission screen and starts no service, as SidebarServiceTest shows.
		ShadowSettings.setCanDrawOverlays(true);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class,
				shadowOf(launcher.get()).getNextStartedService()).create().startCommand(0, 0);
		for (Object o : CardManager.getInstance().loadCards(service.get())) {
			BaseCard card = (BaseCard) o;
			StringBuilder line = new StringBuilder("[" + card.type + "] " + card.getTitle() + ":");
			for (Object item : card.getItems()) {
				// A ToggleTile holds a string resource resolved through the service; every other
				// item is cast to LauncherItem, so an item of a third class throws
				// ClassCastException.
				String title = item instanceof ToggleTile ? service.get().getString(((ToggleTile) item).titleResId)
						: ((LauncherItem) item).title;
				// A null title prints the item's simple class name instead.
				line.append(" ").append(title != null ? title : item.getClass().getSimpleName());
			}
			System.out.println(line);
		}
		launcher.destroy();
		service.destroy();
	}
}
