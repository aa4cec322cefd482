/*
 * Tile for one entry of the recent-tasks list. setTaskInfo resolves the task's base component into
 * a package, an activity name and an icon; performClick relaunches the task, and loadIcon shows
 * the resolved icon.
 */
package com.sysatix.sidebarlauncher.cards;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

public class RecentAppTile extends AppItem {

	public Drawable icon;
	private ActivityManager.RecentTaskInfo taskInfo;

	public RecentAppTile(Context context) {
		super(context);
	}

	public void setTaskInfo(ActivityManager.RecentTaskInfo info) {
		taskInfo = info;
		// If the component no longer resolves, the exception is logged and the previous package,
		// activity and icon values stay, so icon may be null.
		try {
			ActivityInfo activityInfo = context.getPackageManager()
					.getActivityInfo(taskInfo.baseIntent.getComponent(), 0);
			this.packageName = activityInfo.packageName;
			this.activityName = activityInfo.name;
			this.icon = activityInfo.loadIcon(context.getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int performClick() {
		Intent intent = taskInfo.baseIntent;
		// setFlags replaces the flags on the task's own base intent object, leaving only
		// FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity context requires.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the package's launcher activity
			intent = context
					.getPackageManager()
					.getLaunchIntentForPackage(
							taskInfo.baseIntent.getComponent()
									.getPackageName());
			// With no launcher activity either, or when it fails to start too, a message is shown
			// and -1 returned.
			if (intent == null) {
				SidebarManager.getInstance().showMessage(
						R.string.error_activity_not_found);
				return -1;
			}
			try {
				context.startActivity(intent);
			} catch (Exception e2) {
				e2.printStackTrace();
				SidebarManager.getInstance().showMessage(R.string.error_activity_not_found);
				return -1;
			}
		}
		// 2 is returned when either the base intent or the launcher fallback started.
		return 2;
	}

	@Override
	public void loadIcon() {
		itemView.setImageDrawable(icon);
	}
}
