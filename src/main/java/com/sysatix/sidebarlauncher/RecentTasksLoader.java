/*
 * Background task that collects up to ten recent tasks and then fills a RecentAppsPage with tiles
 * for them. doInBackground filters the system's list on a worker thread into the tasks field, and
 * onPostExecute on the main thread reuses tiles by position or adds new ones and toggles the empty
 * view. tasks is written only in the background step and read only afterwards, so AsyncTask's
 * ordering keeps the two from overlapping.
 */
package com.sysatix.sidebarlauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.sysatix.sidebarlauncher.cards.RecentAppTile;
import com.sysatix.sidebarlauncher.cards.RecentAppsPage;

import java.util.ArrayList;
import java.util.List;

class RecentTasksLoader extends AsyncTask<Void, Void, Void> {
	final SidebarDataManager manager;
	final RecentAppsPage sink;
	private ArrayList tasks = new ArrayList();
	
	RecentTasksLoader(SidebarDataManager manager, RecentAppsPage sink) {
		this.manager = manager;
		this.sink = sink;
	}
	
	@Override
	protected Void doInBackground(Void...params) {
		ActivityManager am = ((ActivityManager)manager.context.getSystemService(Context.ACTIVITY_SERVICE));
		// RECENT_IGNORE_UNAVAILABLE drops tasks that can no longer be started; the cap of 10
		// applies before the filters below, so fewer tiles may remain.
		List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(10, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		Intent queryIntent = new Intent(Intent.ACTION_MAIN);
		queryIntent.addCategory(Intent.CATEGORY_HOME);
		// Resolved once so the home app's package can be skipped; when nothing resolves, homeInfo
		// is null and no task is skipped on that ground.
		ActivityInfo homeInfo = queryIntent.resolveActivityInfo(manager.context.getPackageManager(), 0);
		

    	for (ActivityManager.RecentTaskInfo task : list) {
    		// A task without a base intent has no activity to resolve or relaunch.
    		if (task.baseIntent == null) continue;
    		String pkg = task.baseIntent.getComponent().getPackageName();
    		if (homeInfo != null && homeInfo.packageName.equals(pkg)) {
    			continue;
    		} // Don't add Home
    		if (pkg.equals(manager.context.getPackageName())) continue; // Don't add self
    		try {
				// Throws NameNotFoundException when the activity is no longer installed; that task
				// is logged and skipped.
				ActivityInfo taskActivityInfo = manager.context.getPackageManager().getActivityInfo(task.baseIntent.getComponent(), 0);
    			if (taskActivityInfo != null) {
    				// Inserting at index 0 reverses the order; tasks A, B, C from the system
    				// become C, B, A.
    				tasks.add(0, task);
    			}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		updateSidebar(result);
	}

	protected void updateSidebar(Void result) {
		sink.refreshColors();
		
		if (tasks.size() > 0) {
			sink.setEmptyViewVisibility(View.GONE);

			int position = 0;
			for (ActivityManager.RecentTaskInfo task : (ArrayList<ActivityManager.RecentTaskInfo>)tasks) {
				// Tiles are matched by position: existing tiles are reused and their group
				// refreshed, and tasks beyond them get new tiles parented to the page.
				RecentAppTile tile = sink.getTileAt(position);
				if (tile == null) {
					tile = new RecentAppTile(manager.context);
					tile.setTaskInfo(task);
					tile.parent = sink;
					sink.addItem(tile);
				} else {
					tile.setTaskInfo(task);
					sink.refreshGroupOf(tile);
				}
	    		position++;
	    	}
		} else {
			sink.setEmptyViewVisibility(View.VISIBLE);
		}
	}
}
