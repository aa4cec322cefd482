/*
 * Robolectric tests of the bookkeeping the cards rest on: card order and positions after moves and
 * a removal, item renumbering after an item is removed, the reaction to package broadcasts, the
 * media player chooser and the recent apps list. Each test starts SidebarService with
 * AppCardTest.start, acts through the managers or the views, and destroys the service. The
 * ordering tests then start the service again to check what was stored.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.PackageCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules the cards rest on: card and item positions, package changes, the player and recent lists. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The cards' row ids in list order; each card's position must equal its index. */
	private static ArrayList<Long> cardRows() {
		// The assertion inside makes every call also check that positions run 0, 1, 2 and so on
		// without gaps.
		ArrayList<Long> rows = new ArrayList<>();
		ArrayList cards = CardManager.getInstance().loadCards(RuntimeEnvironment.getApplication());
		for (int i = 0; i < cards.size(); i++) {
			assertEquals(i, ((BaseCard) cards.get(i)).position);
			rows.add(((BaseCard) cards.get(i)).rowId);
		}
		return rows;
	}

	private static BaseCard card(int type) {
		// First card of the given type; the test fails with an index error if there is none.
		return (BaseCard) CardManager.getInstance().getCardsByType(type).get(0);
	}

	@Test
	public void movedAndRemovedCardsKeepOrderAndPositionsAcrossRestart() {
		ServiceController<SidebarService> sc = AppCardTest.start();
		// expected mirrors each change below with the same list operations, so it can be compared
		// with the stored order.
		ArrayList<Long> expected = cardRows();
		// Dropped as CategoryItemView.onDrag does: forward, then backward; then one card removed.
		SidebarManager.getInstance().moveCard(0, 2);
		// A move from 0 to 2 turns rows [r0, r1, r2, ...] into [r1, r2, r0, ...]: the row is taken
		// out and then inserted at the target index.
		expected.add(2, expected.remove(0));
		SidebarManager.getInstance().moveCard(6, 1);
		// Moving from 6 to 1 checks the backward direction in the same way, so there must be at
		// least seven cards by default.
		expected.add(1, expected.remove(6));
		BaseCard removed = (BaseCard) CardManager.getInstance().loadCards(app).get(3);
		// Removal goes through the frame's remove button, so CategoryItemView.onClick and
		// CardManager.removeCategory both run.
		removed.itemView.findViewById(R.id.edit_remove).performClick();
		expected.remove(3);
		assertEquals(expected, cardRows());
		sc.destroy();

		sc = AppCardTest.start();
		// After the restart the order read back from storage must match.
		assertEquals(expected, cardRows());
		// A manager held from before the sidebar closed still loads the stored cards.
		CardManager held = CardManager.getInstance();
		sc.destroy();
		// loadCards is called on the held instance after the service is gone.
		assertEquals(expected.size(), held.loadCards(app).size());
	}

	/**
	 * Each item is written as title:position, such as a:0, so order and stored position are
	 * checked together.
	 */
	private static ArrayList<String> titlesAtPositions(BaseCard card) {
		ArrayList<String> shown = new ArrayList<>();
		for (Object o : card.getItems())
			shown.add(((LauncherItem) o).title + ":" + ((LauncherItem) o).position);
		return shown;
	}

	@Test
	public void removedAppRenumbersLaterItemsInMemoryAndStore() {
		ServiceController<SidebarService> sc = AppCardTest.start();
		SidebarDataManager data = SidebarDataManager.getInstance(app);
		PackageCard card = AppCardTest.appCard();
		for (String name : new String[] { "a", "b", "c" })
			data.createEntry(card, "com.example." + name, "com.example." + name + ".Main", name, null);
		((AppItem) card.getItems().get(1)).removeItem();
		// The next app goes right after the last one.
		data.createEntry(card, "com.example.d", "com.example.d.Main", "d", null);
		// Removing b at position 1 moves c from 2 to 1, and d, added afterwards, takes 2 rather
		// than 3.
		ArrayList<String> expected = new ArrayList<>(Arrays.asList("a:0", "c:1", "d:2"));
		assertEquals(expected, titlesAtPositions(card));
		sc.destroy();

		sc = AppCardTest.start();
		// The same titles and positions must come back from storage.
		assertEquals(expected, titlesAtPositions(AppCardTest.appCard()));
		sc.destroy();
	}

	private void packageBroadcast(String action, String pkg) {
		// Without EXTRA_REPLACING the receivers see a plain install or uninstall.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packageChangesRestyleAppsAndDropShortcuts() throws Exception {
		ServiceController<SidebarService> sc = AppCardTest.start();
		SidebarDataManager data = SidebarDataManager.getInstance(app);
		AppItem late = (AppItem) data.createEntry(AppCardTest.appCard(), "com.example.late", "com.example.late.Main", "Late", null);
		ImageView icon = (ImageView) late.getView().findViewById(R.id.image);
		// Before the app exists the item shows the default icon.
		assertEquals(R.drawable.custom_icon_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
		AllAppsActivityTest.installApp(app, "com.example.late", "com.example.late.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.late");
		// After the ADDED broadcast the icon no longer comes from the default resource.
		assertNotEquals(R.drawable.custom_icon_default, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Two shortcuts into one app, then another: removing the app drops both of its shortcuts.
		PackageCard shortcuts = (PackageCard) card(13);
		for (String pkg : new String[] { "com.example.dialer", "com.example.dialer", "com.example.other" })
			data.createEntry(shortcuts, pkg, "#Intent;component=" + pkg + "/.Main;end", pkg, null);
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.dialer");
		// Both dialer shortcuts are dropped and the other one moves up to position 0.
		assertEquals(Arrays.asList("com.example.other:0"), titlesAtPositions(shortcuts));
		sc.destroy();
	}

	@Test
	public void playerChooserListsEachPackageOnce() {
		// Two receivers in player1 and one in player2, all answering ACTION_MEDIA_BUTTON.
		for (String cls : new String[] { "com.example.player1.A", "com.example.player1.B", "com.example.player2.A" }) {
			// The package is the class name up to its last dot, so com.example.player1.A gives
			// com.example.player1.
			ComponentName receiver = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
			shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
			shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
		}
		ServiceController<SidebarService> sc = AppCardTest.start();
		// Idling runs the work posted during start before the card of type 20 is used.
		shadowOf(Looper.getMainLooper()).idle();
		card(20).widgetView.findViewById(R.id.open).performClick();
		SidebarService service = sc.get();
		// The chooser is taken to be the last child added to the service's root view.
		ListView players = (ListView) service.rootView.getChildAt(service.rootView.getChildCount() - 1);
		// Three receivers give two rows because player1 is listed once.
		assertEquals(2, players.getAdapter().getCount());
		sc.destroy();
	}

	@Test
	public void recentAppsLeaveOutThisApp() throws Exception {
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		ArrayList<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
		// The first task belongs to this app's own AllAppsActivity and must be left out.
		for (ComponentName cn : new ComponentName[] { new ComponentName(app, AllAppsActivity.class), mail }) {
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
		ServiceController<SidebarService> sc = AppCardTest.start();
		BaseCard recents = card(14);
		// The recents load runs off the main thread, so the loop sleeps and idles the main looper
		// until items appear, and it gives up after 500 rounds so that the assertions report the
		// failure.
		for (int i = 0; i < 500 && recents.getItems().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(1, recents.getItems().size());
		assertEquals("com.example.mail", ((AppItem) recents.getItems().get(0)).packageName);
		sc.destroy();
	}
}
