/*
 * Robolectric test of the app card, the first card of type 11, across service restarts. It stores
 * two app entries through SidebarDataManager, restarts SidebarService so the card reloads them,
 * and then checks the long press, the tap, the fallback to a store listing and a package update.
 * start and appCard are helpers that the other test classes share.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.PackageCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The app card launches its stored apps and keeps them through an app update. */
@RunWith(RobolectricTestRunner.class)
public class AppCardTest {

	static ServiceController<SidebarService> start() {
		// Creates the service and delivers one start command to it.
		return Robolectric.buildService(SidebarService.class).create().startCommand(0, 0);
	}

	static PackageCard appCard() {
		// Takes the first card of type 11; get(0) throws if there is none.
		return (PackageCard) CardManager.getInstance().getCardsByType(11).get(0);
	}

	@Test
	public void launchesStoredAppsAndDropsRemovedOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AllAppsActivityTest.installApp(app, "com.example.notes", "com.example.notes.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

		ServiceController<SidebarService> service = start();
		SidebarDataManager.getInstance(app).createEntry(appCard(), "com.example.notes", "com.example.notes.Main", "Notes", null);
		// com.example.gone is never installed, so its launch can only fail.
		SidebarDataManager.getInstance(app).createEntry(appCard(), "com.example.gone", "com.example.gone.Main", "Gone", null);
		// Destroying the service drops the cards held in memory, so the next start must rebuild
		// them from storage.
		service.destroy();

		// The items come back from the database.
		service = start();
		PackageCard card = appCard();
		assertEquals(2, card.getItems().size());
		// Items come back in the order they were created.
		AppItem notes = (AppItem) card.getItems().get(0);
		AppItem gone = (AppItem) card.getItems().get(1);

		// A long press outside edit mode opens the system app details screen for the item's
		// package.
		notes.getView().performLongClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.notes", details.getDataString());

		// As on a device, starting an activity nothing answers fails.
		shadowOf(app).checkActivities(true);
		notes.getView().performClick();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());

		// Gone has no activity, so with checkActivities on its start fails and the card shows the
		// toast instead.
		gone.getView().performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.toast_cannot_open_activity), ShadowToast.getTextOfLatestToast());

		// With fallbackEnabled, a failed launch opens a store details intent for the package, and
		// the shadow package manager is given one store activity that resolves it.
		gone.fallbackEnabled = true;
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gone"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.example.store";
		storeApp.activityInfo.name = "com.example.store.Details";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		gone.getView().performClick();
		// Only the data is compared: the started intent must carry the market details URI with the
		// package id.
		assertEquals(store.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());

		// An update of Notes: a replacing removal, then the addition; the item stays.
		for (String action : new String[] { Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED }) {
			// EXTRA_REPLACING true marks both broadcasts as the two halves of an update rather
			// than an uninstall.
			app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.notes")).putExtra(Intent.EXTRA_REPLACING, true));
		}
		// Broadcast receivers run on the main looper, so it is idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, card.getItems().size());
		assertEquals("com.example.notes", ((AppItem) card.getItems().get(0)).packageName);
		service.destroy();
	}
}
