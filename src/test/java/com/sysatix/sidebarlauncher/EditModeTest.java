package com.sysatix.sidebarlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.PackageCard;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.EditCategoryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** J12: in edit mode, items, titles and cards are changed and kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	static int storedItems(Application app, BaseCard card) {
		Cursor c = AppIconCache.getInstance(app).queryItems(card.rowId);
		int n = c.getCount();
		c.close();
		return n;
	}

	static ArrayList<Integer> cardTypes() {
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (Object card : CardManager.getInstance().loadCards(RuntimeEnvironment.getApplication()))
			types.add(((BaseCard) card).type);
		return types;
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

		// Add both apps from the editor's list.
		((ViewGroup) card.widgetView.findViewById(R.id.action_container)).getChildAt(0).performClick();
		EditCategoryView editor = service.editView;
		ListView list = (ListView) editor.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertEquals(2, card.getItems().size());
		assertEquals(2, storedItems(app, card));

		// A long press asks before removing.
		AppItem maps = (AppItem) card.getItems().get(0);
		maps.getView().performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, card.getItems().size());
		assertEquals("com.example.notes", ((AppItem) card.getItems().get(0)).packageName);
		assertEquals(1, storedItems(app, card));

		// Rename the card and show its title.
		editor.showNameEditor(card);
		((EditText) editor.findViewById(R.id.edit_text)).setText("Work");
		editor.findViewById(R.id.save_button).performClick();
		card.setShowTitle(true);

		// Remove the call log card, then move the first card to the third place.
		CardManager.getInstance().removeCategory((BaseCard) CardManager.getInstance().getCardsByType(15).get(0));
		CardManager.getInstance().moveCard(service, service.adapter, 0, 2);
		ArrayList<Integer> order = cardTypes();
		assertEquals(9, order.size());
		controller.destroy();

		controller = AppCardTest.start();
		assertEquals(order, cardTypes());
		card = AppCardTest.appCard();
		assertEquals("Work", card.getTitle());
		assertEquals(1, card.getItems().size());
		TextView title = (TextView) card.widgetView.findViewById(R.id.expand_text);
		assertEquals("Work", title.getText().toString());
		assertEquals(View.VISIBLE, card.widgetView.findViewById(R.id.expand_bar).getVisibility());
		controller.destroy();
	}
}
