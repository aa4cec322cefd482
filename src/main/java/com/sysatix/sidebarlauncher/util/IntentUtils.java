/*
 * Gathers static helpers around starting other apps' activities: each start sets
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context works, and checks the intent resolves first, so
 * a missing handler yields false instead of an exception. Version checks gate platform features by
 * SDK level. Further helpers convert bitmaps to and from bytes, read device identifiers and system
 * services, and size or delete directory trees recursively. The class holds no state, and every
 * method depends only on its arguments and the platform.
 */
package com.sysatix.sidebarlauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Static helpers for starting intents, platform checks, bitmaps, device ids and files.
 */
public class IntentUtils {
	private static final String MARKET_PACKAGE = "com.android.vending";

	// Placeholder address that receives the feedback mail.
	private static final String FEEDBACK_ADDRESS = "feedback@example.com";

	/**
	 * Sets action on intent, adds NEW_TASK (callers pass a non-activity context) and starts it
	 * when the package manager resolves it (an explicit component too). Returns whether it was
	 * started.
	 */
	public static boolean startActivityIfPossible(Context context, Intent intent, String action) {
		intent.setAction(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, which
		// is how startActivity resolves implicit intents.
		if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * startAction, canOpen, startIfResolvable and startActivitySafely all just delegate to
	 * startActivityIfPossible; canOpen therefore starts the activity as well, not merely checks.
	 */
	public static boolean startAction(Context context, Intent intent, String action) {
		return startActivityIfPossible(context, intent, action);
	}

	public static boolean canOpen(Context context, Intent intent, String action) {
		return startActivityIfPossible(context, intent, action);
	}

	public static boolean startIfResolvable(Context context, Intent intent, String action) {
		return startActivityIfPossible(context, intent, action);
	}

	public static boolean startActivitySafely(Context context, Intent intent, String action) {
		return startActivityIfPossible(context, intent, action);
	}

	/** Honeycomb brought executeOnExecutor and FLAG_ACTIVITY_CLEAR_TASK. */
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean canUseExecutor() {
		// canUseExecutor and isNewerPlatform apply the same check as isHoneycombOrLater.
		return isHoneycombOrLater();
	}

	public static boolean isNewerPlatform() {
		return isHoneycombOrLater();
	}

	/** From Ice Cream Sandwich on, the confirming button sits on the right. */
	public static boolean isAlternateLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** AudioManager.dispatchMediaKeyEvent exists from KitKat on. */
	public static boolean supportsMediaKeyDispatch() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** From Jelly Bean MR1 on, only system apps may write the airplane mode setting. */
	public static boolean isAirplaneModeBlocked() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isRunning(AsyncTask task) {
		// Null counts as not running; a task still PENDING counts as running.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * Views url in the store app. Returns whether it was started.
	 */
	public static boolean openInGooglePlay(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Naming the package limits resolution to the store app, so this returns false when that
		// app cannot handle the url, even if a browser could.
		intent.setPackage(MARKET_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	public static boolean openMarket(Context context, String url) {
		return openInGooglePlay(context, url);
	}

	public static boolean openInMarket(Context context, String url) {
		return openInGooglePlay(context, url);
	}

	/**
	 * Whether the store app marketPackage can view url.
	 */
	public static boolean canOpenInMarket(Context context, String url, String marketPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(marketPackage);
		// This only checks resolution and starts nothing, so no task flag is added.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean isGooglePlayInstalled(Context context) {
		// The probe is a details link for this app's own package in the store app.
		return canOpenInMarket(context, "market://details?id=" + context.getPackageName(), MARKET_PACKAGE);
	}

	public static boolean hasMarket(Context context) {
		return isGooglePlayInstalled(context);
	}

	/**
	 * Views url with any handler. With showError, a failure also shows a toast. Returns whether it
	 * was started.
	 */
	public static boolean openUrl(Context context, String url, boolean showError) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			// The toast appears only on the failure path; success shows nothing.
			if (showError) {
				Toast.makeText(context, R.string.toast_cannot_open_activity, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * A mail to the feedback address with the app version and the device in its text.
	 */
	public static void sendFeedback(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If package info is missing, the exception is swallowed and the subject carries an
			// empty version.
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + version);
		// The two leading newlines leave room for the user's text above the device line.
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		// The result is ignored, so with no mail handler the call silently does nothing.
		startActivityIfPossible(context, intent, Intent.ACTION_SENDTO);
	}

	/**
	 * The launcher intent of pkg/cls, or of the package's launcher activity when cls is null.
	 */
	public static Intent getLaunchIntent(Context context, String pkg, String cls) {
		if (cls == null) {
			// The package manager's launch intent may be null when the package has no launcher
			// activity.
			return context.getPackageManager().getLaunchIntentForPackage(pkg);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(pkg, cls);
		return intent;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		// A null array throws on data.length; BitmapFactory returns null for bytes it cannot
		// decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** PNG bytes of bitmap, or null for no bitmap. */
	public static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static boolean hasVibrateMode(Context context) {
		return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getWifiMac(Context context) {
		// The service is fetched from the application context rather than from the caller's
		// context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/** The device id, or null where the platform withholds it from apps. */
	public static String getImei(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subdirectories; listFiles returns null for an unreadable directory
				// or a plain file, which then adds 0.
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are deleted first because File.delete cannot remove a directory
					// that still has entries; failed deletes are not reported.
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
}
