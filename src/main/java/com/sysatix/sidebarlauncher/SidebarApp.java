/*
 * The application object. In onCreate it stores its context, sets up Preferences, and starts the
 * ad config fetch with app version, purchase state, locale and API level. When the config loads,
 * the exit ad values land in static fields. Cards register to hear purchase changes, and purchase
 * checks go to billing. Everything is static and lives for the whole process.
 */
package com.sysatix.sidebarlauncher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.sysatix.sidebarlauncher.ads.AdConfigRequest;
import com.sysatix.sidebarlauncher.ads.AdLoadListener;
import com.sysatix.sidebarlauncher.ads.AppInfo;
import com.sysatix.sidebarlauncher.ads.BoatConfigFetcher;
import com.sysatix.sidebarlauncher.ads.BoatConfigRequest;
import com.sysatix.sidebarlauncher.ads.ConfigParams;
import com.sysatix.sidebarlauncher.billing.BillingStandIn;
import com.sysatix.sidebarlauncher.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The application: keeps its context for lookups, answers purchase checks from billing, tells
 * registered cards when a purchase changes, and holds the exit ad config once it is loaded.
 */
public class SidebarApp extends Application implements AdLoadListener {
	/**
	 * Set in onCreate; findActivity depends on it, so it must not be called before the application
	 * is created.
	 */
	private static Context appContext;

	/**
	 * Static, so a registered card stays here until unregister; every register needs a matching
	 * unregister.
	 */
	private static final ArrayList<CardHost> hosts = new ArrayList<CardHost>();

	/** Set from the loaded ad config; read by InterstitialAdManager. */
	public static ConfigParams exitAdParams;
	public static BoatConfigRequest exitAdRequest;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// Runs before the fetch set up below, so preferences are ready early.
		Preferences.init(this);

		AppInfo info = new AppInfo();
		try {
			// If the app's own package cannot be found, appVersion stays unset.
			info.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Purchase state is read once at start; a later purchase does not change this request.
		info.pro = hasPurchased(this, "sidebarlauncher_removeads");
		info.locale = Locale.getDefault().toString();
		info.apiLevel = Build.VERSION.SDK_INT;
		BoatConfigFetcher fetcher = BoatConfigFetcher.getInstance();
		// The config and listener are set before loadConfig, so a quick result is not missed.
		fetcher.setConfig(info);
		fetcher.addListener(this);
		fetcher.loadConfig();
	}

	/** Stops the ad config fetch; the next start builds a fresh fetcher. */
	@Override
	public void onTerminate() {
		super.onTerminate();
		BoatConfigFetcher.getInstance().cleanUp();
		BoatConfigFetcher.resetInstance();
	}

	public static void register(CardHost host) {
		hosts.add(host);
	}

	public static void unregister(CardHost host) {
		hosts.remove(host);
	}

	/** Called by billing when a purchase state changes: every registered card redraws. */
	public static void onPurchasesChanged() {
		// Iterates over a copy, so a host can unregister itself inside refreshColors without a
		// ConcurrentModificationException.
		for (CardHost host : new ArrayList<CardHost>(hosts)) {
			host.refreshColors();
		}
	}

	public static boolean hasPurchased(Context context, String productId) {
		return BillingStandIn.isPurchased(context, productId);
	}

	/** A paid feature is on once its product is purchased. */
	public static boolean isFeatureEnabled(Context context, String productId) {
		// Gives the same answer as hasPurchased.
		return hasPurchased(context, productId);
	}

	public static void recordEvent(Context context, int eventId, String eventName) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The event's numeric id is sent under the key "id".
		data.put("id", eventId);
		EventTracker.logEventWithParams(context, eventName, data);
	}

	/** The activity pkg/cls as installed, or null. */
	public static ResolveInfo findActivity(String pkg, String cls) {
		Intent intent = new Intent();
		intent.setClassName(pkg, cls);
		// resolveActivity returns null when no such activity is installed.
		return appContext.getPackageManager().resolveActivity(intent, 0);
	}

	@Override
	public void onAdConfigLoaded(AdConfigRequest adRequest, BoatConfigRequest boatRequest,
			ConfigParams params) {
		// Both stay null until a config arrives; onLoadFailed leaves them as they are.
		exitAdParams = params;
		exitAdRequest = boatRequest;
	}

	@Override
	public void onLoadFailed() {
	}
}
