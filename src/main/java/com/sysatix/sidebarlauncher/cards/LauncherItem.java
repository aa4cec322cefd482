/*
 * Base for a single tile on a card. It holds the stored row fields, inflates its ItemView lazily
 * from getLayoutId, and routes taps and long presses to the subclass. Of the codes returned by
 * performClick and openSettings, 2 dismisses the sidebar, and -1 from openSettings makes the long
 * press count as unhandled. In edit mode a tap toggles the parent card's expansion. On a removable
 * card, a long press asks whether to remove the item and then calls removeItem.
 */
package com.sysatix.sidebarlauncher.cards;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.widget.ItemView;

public abstract class LauncherItem {
	public String title;
	public Context context;
	public long rowId;
	public long containerId;
	public int group;
	public int itemType;
	public int position;
	public boolean fallbackEnabled;
	/** A promotion tile: in the item editor a tap runs it instead of removing it. */
	public boolean promoItem;
	public BaseCard parent;
	protected ItemView itemView;
	private Vibrator vibrator;

	public LauncherItem(Context context) {
		this.context = context;

		if (vibrator == null) {
			vibrator = (Vibrator) this.context
			.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public ItemView getItemView() {
		if (itemView == null) {
			// Inflated once, on first request, without a parent; the background is applied at that
			// moment.
			itemView = (ItemView) LayoutInflater.from(context).inflate(getLayoutId(), null);
			applyBackground();
		}
		return itemView;
	}

	/**
	 * Subclasses extend this to draw their icon, and it needs itemView to be inflated.
	 */
	public void applyBackground() {
		itemView.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.card_item_bkg));
	}

	public View getView() {
		return (View) getItemView();
	}

	public void onClick(View itemView) {
		SidebarManager.getInstance().notifyUserActivity();

		if (!SidebarManager.getInstance().isEditMode()) {
			// -1, 0 and 1 leave the sidebar open; 2 dismisses it.
			switch (performClick()) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				break;
			case 2:
				SidebarManager.getInstance().dismiss(false);
				break;
			}

			((CardItem) parent).logClick();
		} else {
			parent.toggleExpand();
		}

	}

	public boolean onLongPress(View itemView) {
		SidebarManager.getInstance().notifyUserActivity();
		// A 15 ms vibration as feedback on every long press.
		vibrator.vibrate(15);

		if (SidebarManager.getInstance().isEditMode()) {
			// In edit mode, items on non-removable cards return false and show no dialog.
			if (!parent.isRemovable()) {
				return false;
			}
			final RemoveItemListener listener = new RemoveItemListener(this);
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_remove_item)
			.setMessage(R.string.dialog_text_remove_item)
			.setPositiveButton(context.getString(R.string.yes), listener)
			.setNegativeButton(context.getString(R.string.no), null).create();
			// The system alert window type lets the dialog show from a non-activity context, such
			// as the application context AppItem is built with.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		} else {
			switch (openSettings()) {
			case -1:
				return false;
			case 0:
				break;
			case 1:
				break;
			case 2:
				SidebarManager.getInstance().dismiss(false);
				break;
			}
		}
		return true;
	}

	public abstract int performClick();

	public abstract int openSettings();

	public abstract int getLayoutId();

	public abstract void removeItem();
}
