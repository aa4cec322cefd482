/*
 * Finds every activity that answers the launcher main intent, sorts them by display name and shows
 * them in a four-column grid through AppListAdapter. A tap reads the tapped ResolveInfo by grid
 * position and builds an explicit launch intent from its package and class. If the activity cannot
 * be started, a short toast is shown.
 */
package com.sysatix.sidebarlauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.util.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the launchable apps by label; a tap launches one.
 */
public class AllAppsActivity extends Activity implements AdapterView.OnItemClickListener {
	AppListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getPackageManager();
		// The result is copied into an ArrayList so Collections.sort has a list it can reorder.
		// The adapter receives this sorted list, so grid positions match the same order when
		// onItemClick looks an entry up.
		ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>(pm.queryIntentActivities(main, 0));
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		adapter = new AppListAdapter(this);
		adapter.setItems(apps);
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo info = adapter.getInfo(position);
		Intent intent = IntentUtils.getLaunchIntent(this, info.activityInfo.packageName, info.activityInfo.name);
		// When startActivityIfPossible reports false, the user sees a short toast and nothing else
		// happens.
		if (!IntentUtils.startActivityIfPossible(this, intent, intent.getAction()))
			Toast.makeText(this, R.string.toast_cannot_open_activity, Toast.LENGTH_SHORT).show();
	}
}
