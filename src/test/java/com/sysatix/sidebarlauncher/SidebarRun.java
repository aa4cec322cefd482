package com.sysatix.sidebarlauncher;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.ToggleTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the program here: runs SidebarService under Robolectric and prints what the sidebar
 * shows, each card's title and its items (mvn -q test -Dtest=SidebarRun).
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarRun {
	@Test
	public void run() {
		ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
		for (Object o : CardManager.getInstance().loadCards(service.get())) {
			BaseCard card = (BaseCard) o;
			StringBuilder line = new StringBuilder("[" + card.type + "] " + card.getTitle() + ":");
			for (Object item : card.getItems()) {
				String title = item instanceof ToggleTile ? service.get().getString(((ToggleTile) item).titleResId)
						: ((LauncherItem) item).title;
				line.append(" ").append(title != null ? title : item.getClass().getSimpleName());
			}
			System.out.println(line);
		}
		service.destroy();
	}
}
