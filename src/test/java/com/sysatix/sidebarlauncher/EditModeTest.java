/*
 * Robolectric test of edit mode from end to end. It adds apps to the app card through the editor's
 * list, removes one through its confirm dialog, renames the card and shows its title, and closes
 * the editor and then the sidebar with Back. It then starts the service again to check that the
 * title, the remaining item and the title bar were all stored.
 */
package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.PackageCard;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.EditCategoryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** In edit mode, items and titles are changed and kept across a restart; Back closes the editor, then the sidebar. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	static int storedItems(Application app, BaseCard card) {
		// Counts the stored item rows for the card's row id, which is what a restart reloads, and
		// closes the cursor afterwards.
		Cursor c = AppIconCache.getInstance(app).queryItems(card.rowId);
		int n = c.getCount();
		c.close();
		return n;
	}

	static void back(SidebarService service) {
		// Back is sent as a down event followed by an up event, as a key press delivers it.
		service.rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void editsItemsTitlesAndCards() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AllAppsActivityTest.installApp(app, "com.example.maps", "com.example.maps.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		AllAppsActivityTest.installApp(app, "com.example.notes", "com.example.notes.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		ServiceController<SidebarService> controller = AppCardTest.start();
		SidebarService service = controller.get();
		SidebarManager.getInstance().setEditMode(true);
		PackageCard card = AppCardTest.appCard();

		// Add both apps from the editor's list, which also holds this app's own launcher.
		((ViewGroup) card.widgetView.findViewById(R.id.action_container)).getChildAt(0).performClick();
		// Clicking the card's first action button opens the editor, which the service holds as
		// editView.
		EditCategoryView editor = service.editView;
		ListView list = (ListView) editor.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		// Three rows: maps, notes and this app's launcher, with the two installed apps at rows 0
		// and 1.
		assertEquals(3, rows.getCount());
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertEquals(2, card.getItems().size());
		// Each add is written to the store at once, not only to the card.
		assertEquals(2, storedItems(app, card));

		// A long press asks before removing.
		AppItem maps = (AppItem) card.getItems().get(0);
		maps.getView().performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The item is removed only after the positive button, and idling runs the work that the
		// removal posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, card.getItems().size());
		assertEquals("com.example.notes", ((AppItem) card.getItems().get(0)).packageName);
		assertEquals(1, storedItems(app, card));

		// Rename the card and show its title.
		editor.showNameEditor(card);
		((EditText) editor.findViewById(R.id.edit_text)).setText("Work");
		editor.findViewById(R.id.save_button).performClick();
		// The title flag is set directly on the card rather than through the frame's button.
		card.setShowTitle(true);

		// Back closes the editor's panel, leaving edit mode closes the editor, then Back closes the sidebar.
		View panel = editor.findViewById(R.id.edit_overlay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		back(service);
		// A second of looper time lets the panel's hide run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
		// Leaving edit mode through the sidebar's edit_mode view clears service.editView.
		service.rootView.findViewById(R.id.edit_mode).performClick();
		assertNull(service.editView);
		back(service);
		// With the editor gone, Back reaches the sidebar and closes it.
		assertFalse(service.isSidebarShown());
		controller.destroy();

		controller = AppCardTest.start();
		card = AppCardTest.appCard();
		assertEquals("Work", card.getTitle());
		assertEquals(1, card.getItems().size());
		// After the restart the title bar shows the saved name, and expand_bar is visible because
		// the show-title flag was stored.
		TextView title = (TextView) card.widgetView.findViewById(R.id.expand_text);
		assertEquals("Work", title.getText().toString());
		assertEquals(View.VISIBLE, card.widgetView.findViewById(R.id.expand_bar).getVisibility());
		controller.destroy();
	}
}
