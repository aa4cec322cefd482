package com.sysatix.sidebarlauncher.billing;

import android.content.Context;

import com.sysatix.sidebarlauncher.SidebarApp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for the in-app billing service. Every product is unpaid; only a test's own call to
 * setPurchased marks one paid. The state is held in memory for the running application only, so
 * no stored setting can mark a product paid, and it ends with the test's application.
 */
public class BillingStandIn {
	private static final Map<Context, Set<String>> purchases = new WeakHashMap<Context, Set<String>>();

	public static synchronized boolean isPurchased(Context context, String productId) {
		Set<String> paid = purchases.get(context.getApplicationContext());
		return paid != null && paid.contains(productId);
	}

	/** For tests only. Tells SidebarApp, as the billing service would report a purchase. */
	public static void setPurchased(Context context, String productId, boolean purchased) {
		synchronized (BillingStandIn.class) {
			Set<String> paid = purchases.get(context.getApplicationContext());
			if (paid == null) {
				paid = new HashSet<String>();
				purchases.put(context.getApplicationContext(), paid);
			}
			if (purchased) {
				paid.add(productId);
			} else {
				paid.remove(productId);
			}
		}
		SidebarApp.onPurchasesChanged();
	}
}
