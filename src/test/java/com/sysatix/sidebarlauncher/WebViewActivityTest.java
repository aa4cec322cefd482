/*
 * Opens WebViewActivity on a bundled asset page and drives its WebViewClient with floating: URLs.
 * With no store app installed, the update link only shows a toast. Once a market handler is
 * registered, the same link starts a view intent for this package. The feedback link starts a
 * mailto SENDTO intent, and the close button finishes the activity. addHandler registers such
 * handler activities in the shadow package manager.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The page is shown, its floating: links open the store and feedback mail, close finishes. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private static final String PAGE = "file:///android_asset/help.html";

	/**
	 * Registers pkg.Main with a filter for the action, the DEFAULT category and the data scheme.
	 * Implicit intents passed to startActivity only match filters that include DEFAULT.
	 */
	private static void addHandler(ShadowPackageManager pm, String pkg, String action, String scheme) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(c, filter);
	}

	@Test
	public void showsPageAndServesItsLinks() throws Exception {
		Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
		WebView web = activity.findViewById(R.id.web_view);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A true return means the WebView does not load the floating: URL itself. No handler is
		// registered yet, so only the toast appears and no activity is started.
		assertTrue(client.shouldOverrideUrlLoading(web, "floating:update"));
		assertEquals(activity.getString(R.string.no_google_play_store_is_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		addHandler(pm, "com.example.store", Intent.ACTION_VIEW, "market");
		// With the market handler registered, the same link starts a view intent whose data is the
		// market details URI for the app's own package id.
		client.shouldOverrideUrlLoading(web, "floating:update");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

		addHandler(pm, "com.example.mail", Intent.ACTION_SENDTO, "mailto");
		// The feedback link needs a SENDTO handler for the mailto scheme; one is registered just
		// above.
		client.shouldOverrideUrlLoading(web, "floating:feedback");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		activity.findViewById(R.id.web_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
