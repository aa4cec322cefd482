/*
 * Robolectric test of AllAppsActivity. It installs two launcher apps into the shadow package
 * manager, builds the activity, checks the grid's size and order, and then taps entries, including
 * one whose package has been removed. The other test classes also use installApp to register apps.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** All apps lists the launchable apps; a tap launches one, or says it cannot. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

	/** Installs pkg with activity cls answering action (and category, when given). */
	static void installApp(Context context, String pkg, String cls, String action, String category) throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName component = new ComponentName(pkg, cls);
		// addActivityIfNotPresent leaves an existing component in place, so a repeated call for
		// the same component does not replace it.
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		if (category != null)
			filter.addCategory(category);
		pm.addIntentFilterForActivity(component, filter);
	}

	@Test
	public void listsLaunchableAppsAndLaunchesOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installApp(context, "com.example.notes", "com.example.notes.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		installApp(context, "com.example.maps", "com.example.maps.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

		AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, grid.getAdapter().getCount()); // with this app's own launcher
		// Row 0 is built through the adapter, as the grid would build it.
		ViewGroup row = (ViewGroup) grid.getAdapter().getView(0, null, grid);
		// Sorted by label; an activity without a label shows its name.
		assertEquals("com.example.maps.Main", ((TextView) row.findViewById(R.id.app_list_item_text)).getText().toString());

		// Clicking row 0 must start maps' main activity by its component.
		grid.performItemClick(row, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
		assertEquals(Intent.ACTION_MAIN, started.getAction());

		// Notes is uninstalled while the list is open: its tap says so, as on a device.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(context.getPackageManager()).removePackage("com.example.notes");
		// Row 1 is notes, which sorts after maps by its class name.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Nothing was recorded as started for the removed package.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(context.getString(R.string.toast_cannot_open_activity), ShadowToast.getTextOfLatestToast());
	}
}
