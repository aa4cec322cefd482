/*
 * Takes the shortcut card (type 13) from unpaid to paid and through a created shortcut's life.
 * Unpaid, a cover view lies over the card: clicking it hides the sidebar and logs an analytics
 * event, and marking the product bought removes the cover. The card's editor then lists the apps
 * that offer ACTION_CREATE_SHORTCUT. Choosing one starts RoutingActivity, which asks that app for
 * a shortcut, stores the result as a row under the card and finishes. The stored item is then
 * launched, and in the editor its question is answered No and later dismissed with Back, leaving
 * the item in place.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysatix.sidebarlauncher.billing.BillingStandIn;
import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.ShortcutCard;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.EditCategoryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The shortcut card is covered until paid; paid, a created shortcut is stored and launched. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutCardTest {

	@Test
	public void coverUntilPaidThenShortcutIsStoredAndLaunched() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<SidebarService> controller = AppCardTest.start();
		SidebarService service = controller.get();
		ShortcutCard card = (ShortcutCard) CardManager.getInstance().getCardsByType(13).get(0);

		View cover = card.widgetView.findViewById(R.id.cover_view);
		assertNotNull(cover);
		// A direct click on the cover, not a dispatched touch.
		cover.performClick();
		assertFalse(service.isSidebarShown());
		boolean recorded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics"))
			recorded |= item.msg.contains("shortcut_preset_cover") && item.msg.contains("100003");
		assertTrue(recorded);

		BillingStandIn.setPurchased(app, "sidebarlauncher_shortcut", true);
		// The cover disappears as soon as the purchase is set, with no restart.
		assertNull(card.widgetView.findViewById(R.id.cover_view));
		// The cover click hid the sidebar, so it is shown again before the editor is opened.
		service.setSidebarShown(true);

		// The user picks an app with a create-shortcut activity from the card's editor.
		AllAppsActivityTest.installApp(app, "com.example.dialer", "com.example.dialer.DirectCall", Intent.ACTION_CREATE_SHORTCUT, null);
		((ViewGroup) card.widgetView.findViewById(R.id.action_container)).getChildAt(0).performClick();
		ListView list = (ListView) service.editView.findViewById(R.id.list);
		// Only one installed app offers a create-shortcut activity, so the list holds one row.
		assertEquals(1, list.getAdapter().getCount());
		// A real row view is passed, so the click handler gets a view as it would from a touch.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent routing = shadowOf(app).getNextStartedActivity();
		assertEquals(RoutingActivity.class.getName(), routing.getComponent().getClassName());

		// The activity is built from the intent the editor sent, and create() alone must already
		// issue the shortcut request.
		RoutingActivity activity = Robolectric.buildActivity(RoutingActivity.class, routing).create().get();
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ask.intent.getAction());
		assertEquals("com.example.dialer.DirectCall", ask.intent.getComponent().getClassName());
		Intent result = new Intent();
		// The shortcut holds CALL_PRIVILEGED, yet its launch below must use ACTION_CALL with the
		// same number.
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:123")));
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call 123");
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, result);
		// The activity finishes once it has handled the result.
		assertTrue(activity.isFinishing());

		// Exactly one row is stored under the card's rowId.
		Cursor rows = AppIconCache.getInstance(app).queryItems(card.rowId);
		assertEquals(1, rows.getCount());
		rows.close();
		AppItem shortcut = (AppItem) card.getItems().get(0);
		assertEquals("Call 123", shortcut.title);
		assertEquals("com.example.dialer", shortcut.packageName);
		shortcut.getView().performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:123", call.getDataString());

		// In the editor a tap on the shortcut asks first: No keeps it, Back closes the panel and then the question.
		service.setSidebarShown(true);
		((ViewGroup) card.widgetView.findViewById(R.id.action_container)).getChildAt(0).performClick();
		EditCategoryView editor = service.editView;
		// The first child of the editor's linear container is the stored shortcut.
		View chosen = ((ViewGroup) editor.findViewById(R.id.linear_container)).getChildAt(0);
		chosen.performClick();
		editor.findViewById(R.id.cancel).performClick();
		// A null root_container means the question is closed.
		assertNull(editor.findViewById(R.id.root_container));
		chosen.performClick();
		EditModeTest.back(service);
		// Advancing the clock one second lets delayed work from the first Back run before the
		// second Back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditModeTest.back(service);
		assertNull(editor.findViewById(R.id.root_container));
		// Both ways of closing leave the item in the card.
		assertEquals(1, card.getItems().size());
		// This is reached only when every assertion passed; TestSidebarApp clears what a failed
		// run leaves behind.
		controller.destroy();
	}
}
