package com.sysatix.sidebarlauncher.billing;

import android.content.Context;

import com.sysatix.sidebarlauncher.SidebarApp;

/**
 * Stands in for the in-app billing service. Every product is unpaid; only a test's own call to
 * setPurchased marks one paid. The state lives in the app's SharedPreferences, so it ends with the
 * test's application.
 */
public class BillingStandIn {
	private static final String PREFS = "billing_stand_in";

	public static boolean isPurchased(Context context, String productId) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean(productId, false);
	}

	/** For tests only. Tells SidebarApp, as the billing service would report a purchase. */
	public static void setPurchased(Context context, String productId, boolean purchased) {
		context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(productId, purchased).commit();
		SidebarApp.onPurchasesChanged();
	}
}
