/*
 * Feeds the category editor's list with candidate items for the editor's current category. The
 * category type decides the source: a package manager query for types 11 and 13, cached until the
 * type changes, or the parallel arrays of AppIconCache for types 12 and 17. Rows are built in code
 * and reused, and each bind rechecks the editor's category, so notifying the adapter after an edit
 * refreshes the marks. A missing category or an unknown type gives an empty list.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.data.AppIconCache;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the editor's list for the bound category's type: launchable apps (11), built-in apps
 * (12, in builtInAppIds order), tools (17, in toolIds order) and apps with a create-shortcut
 * activity (13). Each row is an icon and a TextView with id menu_name whose right drawable marks whether the
 * row is already in the category.
 */
class CategoryItemAdapter extends BaseAdapter {
	private final EditCategoryView editor;
	private List<ResolveInfo> apps;
	private int appsType = -1;

	CategoryItemAdapter(EditCategoryView editor) {
		this.editor = editor;
	}

	/**
	 * A null category maps to -1, which every switch treats as empty.
	 */
	private int getType() {
		return editor.category == null ? -1 : editor.category.type;
	}

	/**
	 * Queried once per category type, sorted by label.
	 */
	private List<ResolveInfo> getApps() {
		int type = getType();
		// The query reruns only when the category type differs from the one cached, so switching
		// from 11 to 13 swaps launcher entries for shortcut providers.
		if (apps == null || appsType != type) {
			Intent intent;
			if (type == 13) {
				intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			} else {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
			}
			PackageManager pm = editor.getContext().getPackageManager();
			apps = pm.queryIntentActivities(intent, 0);
			Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
			appsType = type;
		}
		return apps;
	}

	@Override
	public int getCount() {
		switch (getType()) {
		case 11:
		case 13:
			return getApps().size();
		case 12:
			return AppIconCache.builtInAppIds.length;
		case 17:
			return AppIconCache.toolIds.length;
		}
		return 0;
	}

	/**
	 * A ResolveInfo for types 11 and 13, the group id for types 12 and 17.
	 */
	@Override
	public Object getItem(int position) {
		switch (getType()) {
		case 12:
			return AppIconCache.builtInAppIds[position];
		case 17:
			return AppIconCache.toolIds[position];
		}
		// Types 11 and 13, and any other type, fall through to the app list.
		return getApps().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean hasGroup(int group) {
		for (Object o : editor.category.getItems()) {
			// Items are cast to LauncherItem and compared by group; the scan is linear for each
			// row bound.
			if (((LauncherItem) o).group == group)
				return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A new row is built only when none is recycled; child 0 is always the icon, which
		// getChildAt relies on.
		if (row == null) {
			row = new LinearLayout(editor.getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			int size = editor.getResources().getDimensionPixelSize(R.dimen.icon_size);
			row.addView(new ImageView(editor.getContext()), size, size);
			TextView name = new TextView(editor.getContext());
			name.setId(R.id.menu_name);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		ImageView icon = (ImageView) row.getChildAt(0);
		TextView name = (TextView) row.findViewById(R.id.menu_name);
		int type = getType();
		boolean checked;
		if (type == 12) {
			icon.setImageResource(AppIconCache.builtInAppIcons[position]);
			name.setText(AppIconCache.builtInAppTitles[position]);
			checked = hasGroup(AppIconCache.builtInAppIds[position]);
		} else if (type == 17) {
			icon.setImageResource(AppIconCache.toolIcons[position]);
			name.setText(AppIconCache.toolTitles[position]);
			checked = hasGroup(AppIconCache.toolIds[position]);
		} else {
			ResolveInfo info = getApps().get(position);
			PackageManager pm = editor.getContext().getPackageManager();
			icon.setImageDrawable(info.loadIcon(pm));
			name.setText(info.loadLabel(pm));
			// Shortcut rows always add a new shortcut, so they carry no mark.
			checked = type == 11 && editor.findAppIndex(info.activityInfo.packageName, info.activityInfo.name) >= 0;
		}
		Drawable mark = null;
		if (type != 13)
			mark = editor.getResources().getDrawable(checked ? R.drawable.ic_checked : R.drawable.ic_check);
		// Passing null clears any mark left on a recycled row.
		name.setCompoundDrawablesWithIntrinsicBounds(null, null, mark, null);
		return row;
	}
}
