/*
 * Represents one app shortcut tile on a card: fromCursor builds it from a stored row, loadIcon
 * fills its view, and taps and long presses start the app or its settings screen. performClick
 * builds the launch intent in one of two ways. When the parent card's type is 13 it parses an
 * intent URI; otherwise it uses IntentUtils.getLaunchIntent. If the start fails and
 * fallbackEnabled is set, it opens a store page instead. The base class inflates the view lazily,
 * and the applyBackground override here also sets the icon and title. Removal deletes the stored
 * row through AppIconCache, and only then detaches the item from its parent card.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.widget.ItemView;

import java.net.URISyntaxException;

public class AppItem extends LauncherItem {
	/**
	 * Pixel size given to icons loaded from the package manager, read once from app_item_size1.
	 */
	private int iconSize;
	public String packageName;
	public String activityName;
	/**
	 * Icon decoded from the stored row; when set, loadIcon uses it before the installed app's
	 * icon.
	 */
	public Bitmap iconBitmap = null;

	public AppItem(Context context) {
		super(context);
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_item_size1);
	}

	@Override
	public ItemView getItemView() {
		ItemView view = super.getItemView();
		itemView.setScaleType(ImageView.ScaleType.FIT_XY);
		return view;
	}

	/**
	 * Reads columns by fixed index, so the query's column order must match: 0 row id, 1 container,
	 * 2 position, 4 package, 5 class, 6 title, 7 item type, 8 fallback flag (1 means on), 10 icon
	 * blob. Columns 3 and 9 are not read here.
	 */
	public static AppItem fromCursor(Context context, BaseCard parent, Cursor cur) {
		String packageName = cur.getString(4);
		String className = cur.getString(5);
		String title = cur.getString(6);

		long id = cur.getLong(0);
		long container = cur.getLong(1);
		int pos = cur.getInt(2);
		int itemType = cur.getInt(7);
		Logger.debug("sb", "label:" + title + " type:" + itemType);
		boolean fallbackEnabled = cur.getInt(8) == 1;
		byte[] icon = cur.getBlob(10);

		// Built on the application context rather than the caller's context.
		AppItem item = new AppItem(context.getApplicationContext());
		item.rowId = id;
		item.containerId = container;
		item.packageName = packageName;
		item.activityName = className;
		item.fallbackEnabled = fallbackEnabled;
		item.position = pos;
		item.parent = parent;
		item.itemType = itemType;
		item.title = title;

		// A null blob leaves iconBitmap null, so loadIcon resolves the icon from the installed
		// activity instead.
		if (icon != null) {
			item.iconBitmap = IntentUtils.decodeBitmap(icon);
		}

		return item;
	}

	@Override
	public int getLayoutId() {
		// Item type 13 selects its own layout; every other type uses the standard app item layout.
		return itemType == 13 ? R.layout.custom_item_launch_app
				: R.layout.custom_item_app;
	}

	@Override
	public int performClick() {
		Logger.debug("sb", "onItemClick pkgName:" + packageName + " \nactName:" + activityName);

		Intent launchIntent = null;
		// For a parent card of type 13, activityName is parsed as an intent URI instead of being
		// used as a class name.
		if (parent.type == 13) {
			try {
				launchIntent = Intent.parseUri(activityName, 0);
				String action = launchIntent.getAction();
				// A privileged call action is rewritten to plain ACTION_CALL before the intent is
				// started.
				if (action != null && action.equals("android.intent.action.CALL_PRIVILEGED")) {
					launchIntent.setAction(Intent.ACTION_CALL);
				}
			} catch (URISyntaxException e1) {
				// A malformed URI leaves launchIntent null, and the block below treats that as a
				// missing activity.
				e1.printStackTrace();
			}

		} else {
			launchIntent = IntentUtils.getLaunchIntent(context, packageName, activityName);
		}

		try {
			if (launchIntent == null) {
				// Throwing sends a missing intent down the same fallback path as a failed start.
				throw new ActivityNotFoundException();
			}
			// NEW_TASK is needed because the start comes from a non-activity context.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		} catch (Exception e) {
			// With fallback on, the failure leads to the package's store page instead of a toast.
			// The method returns -1 only when hasMarket is false and openUrl also fails.
			if (fallbackEnabled) {
				if (!IntentUtils.hasMarket(context)) {
					if (!IntentUtils.openUrl(context, "market://details?id=" + packageName, false)) {
						SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
						return -1;
					}
				} else {
					IntentUtils.openMarket(context, "market://details?id=" + packageName);
				}
			} else {
				SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
				return -1;
			}
		}
		// 2 makes LauncherItem.onClick dismiss the sidebar; it is also returned after a fallback
		// store page was opened.
		return 2;
	}

	@Override
	public int openSettings() {
		PackageInfo foundPackage = null;
		try {
			// Confirms the package is installed first; a missing package shows the toast and
			// returns -1, so onLongPress reports the press as unhandled.
			foundPackage = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
			SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
			return -1;
		}

		if (foundPackage == null) {
			SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
			return -1;
		}

		final Intent detailsIntent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// From Gingerbread on, the public app-details action is used with a package: URI. Older
		// releases address the settings app's details activity directly, passing the package under
		// an extra whose key differs on Froyo.
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			detailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			detailsIntent.setData(Uri.fromParts("package", packageName, null));
		} else {
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			detailsIntent.setAction(Intent.ACTION_VIEW);
			detailsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			detailsIntent.putExtra(appPkgName, packageName);
		}
		detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(detailsIntent);
		} catch (Exception e) {
			e.printStackTrace();
			SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
		}
		// Returns 2 even if the start failed, so the sidebar is dismissed either way.
		return 2;
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		loadIcon();
	}

	/**
	 * Icon order: the stored bitmap first, then the resolved activity's icon bounded to iconSize.
	 * Failing both, fallback-enabled items use a cached drawable for the package, and all others
	 * use the default icon.
	 */
	public void loadIcon() {
		if (iconBitmap != null) {
			itemView.setImageDrawable(iconBitmap);
		} else {
			ResolveInfo info = SidebarApp.findActivity(packageName, activityName);

			if (info != null) {
				Drawable img = info.loadIcon(context.getPackageManager());
				img.setBounds(0, 0, iconSize, iconSize);
				itemView.setImageDrawable(img);
			} else {
				if (fallbackEnabled) {
					int cachedId = AppIconCache.getIconForPackage(packageName);
					// A cached id of 0 is treated as no entry and replaced by the default icon.
					if (cachedId == 0) {
						cachedId = R.drawable.custom_icon_default;
					}
					itemView.setImageResource(cachedId);
				} else {
					itemView.setImageResource(R.drawable.custom_icon_default);
				}
			}
		}

		itemView.setTitleColor(context.getResources().getColor(R.color.default_title_color1));
		itemView.setTitle(title);
	}

	@Override
	public void removeItem() {
		Logger.debug("appsm", "remove mId:" + rowId);
		long ret = AppIconCache.getInstance(context).deleteItem(this);
		if (ret > 0) {
			parent.removeItem(this);
			itemView = null;
			parent = null;
		}
	}
}
