/*
 * Keeps a reference to the running SidebarService, set and cleared through attach. Nearly every
 * call forwards to that service, so these calls belong to the time it is attached. One editMode
 * flag answers isEditMode, isExpanded, isBusy and isLocked. Registered listeners hear edit mode
 * changes and the window being shown or hidden. The latest cropped image is held here between the
 * crop screen and the code that reads it.
 */
package com.sysatix.sidebarlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.MusicWidget;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;

/**
 * Process-wide handle on the running sidebar: its messages, its edit mode and the listeners that
 * follow it, and the calls that show or close it. SidebarService attaches itself while it runs.
 */
public class SidebarManager {
	private static SidebarManager instance = null;

	/**
	 * Null whenever no service is attached.
	 */
	private SidebarService service;
	private boolean editMode;
	/**
	 * Card listeners; addListener skips duplicates, and attach(null) clears them all.
	 */
	private final ArrayList<ToggleListener> listeners = new ArrayList<ToggleListener>();
	/**
	 * Holds only the latest crop; each save replaces it.
	 */
	private Bitmap croppedBitmap;

	private SidebarManager() {
	}

	public static SidebarManager getInstance() {
		if (instance == null) {
			instance = new SidebarManager();
		}
		return instance;
	}

	/**
	 * The running service, or null once it is destroyed (edit mode and listeners are dropped then).
	 */
	void attach(SidebarService service) {
		this.service = service;
		if (service == null) {
			// Reset so that a restarted service begins outside edit mode, with no listeners left
			// from old cards.
			editMode = false;
			listeners.clear();
		}
	}

	public void showToast(int resId) {
		// The service is the toast's context, so toasts need an attached service.
		Toast.makeText(service, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(service, text, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int resId) {
		// Same as showToast, but with the long duration.
		Toast.makeText(service, resId, Toast.LENGTH_LONG).show();
	}

	public void showMessage(String text) {
		Toast.makeText(service, text, Toast.LENGTH_LONG).show();
	}

	public void showError() {
		showToast(R.string.unable_to_start);
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Turns edit mode on or off; every listener (each inflated card) hears the change. Leaving
	 * edit mode closes the item editor.
	 */
	public void setEditMode(boolean editMode) {
		// Setting the current value does nothing, so listeners only hear real changes.
		if (this.editMode != editMode) {
			this.editMode = editMode;
			Logger.debug("sb", "setEditMode " + editMode);
			// The item editor closes before listeners hear that edit mode ended. Without a
			// service, that step is skipped.
			if (!editMode && service != null) {
				service.closeItemPicker();
			}
			// Iterates over a copy, so a listener can remove itself inside the callback.
			for (ToggleListener listener : new ArrayList<ToggleListener>(listeners)) {
				listener.onStateChanged(editMode);
			}
		}
	}

	/** While editing, taps on a card only expand or collapse it. */
	public boolean isExpanded() {
		return editMode;
	}

	public boolean isBusy() {
		return editMode;
	}

	public boolean isLocked() {
		return editMode;
	}

	/**
	 * The sidebar window was shown (each listener gets onStart) or hidden (onStop).
	 */
	void onSidebarShown(boolean shown) {
		// A copy again, so onStart or onStop may add or remove listeners.
		for (ToggleListener listener : new ArrayList<ToggleListener>(listeners)) {
			if (shown) {
				listener.onStart();
			} else {
				listener.onStop();
			}
		}
	}

	public void addListener(ToggleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ToggleListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Empty; beginAction only calls this.
	 */
	public void notifyUserActivity() {
	}

	public void beginAction() {
		notifyUserActivity();
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// Showing goes straight to the service. Hiding goes through closeSidebar without
			// animation.
			service.setSidebarShown(true);
		} else {
			closeSidebar(false);
		}
	}

	public void setOpen(boolean open) {
		setVisible(open);
	}

	public void setPanelOpen(boolean open) {
		setVisible(open);
	}

	public void dismiss(boolean animated) {
		closeSidebar(animated);
	}

	/**
	 * Closes the sidebar window (the item editor and edit mode end with it).
	 */
	public void closeSidebar(boolean animated) {
		// animated true passes 1, false passes 0.
		service.closeSidebar(animated ? 1 : 0);
	}

	public void toggle() {
		// Both directions run without animation here.
		if (service.isSidebarShown()) {
			closeSidebar(false);
		} else {
			service.setSidebarShown(true);
		}
	}

	/**
	 * A card asks for the sidebar's attention: the music card gets its player chooser, other cards
	 * their item editor.
	 */
	public void requestFocus(CardItem card) {
		if (card instanceof MusicWidget) {
			service.showPlayerChooser((MusicWidget) card);
		} else {
			openItemPicker(card);
		}
	}

	public void openItemPicker(CardItem card) {
		service.openItemPicker(card);
	}

	/**
	 * Scrolls the card list to card.
	 */
	public void addCard(CardItem card) {
		service.showCard(card);
	}

	public void showNameEditor(CardItem card) {
		service.showNameEditor(card);
	}

	/**
	 * The card list's drop: the card at index from goes to index to.
	 */
	public void moveCard(int from, int to) {
		// service.adapter is passed along so the card list can be refilled after the move.
		CardManager.getInstance().moveCard(service, service.adapter, from, to);
	}

	/**
	 * which: the card's index in the card list (cards.CardManager.removeCategory).
	 */
	public void removeCategory(int which) {
		CardManager.getInstance().removeCard(service, service.adapter, which);
	}

	/**
	 * Shows the sidebar with its recent-apps card in view.
	 */
	public void showRecentApps() {
		service.setSidebarShown(true);
		// Every card of type 14 is passed to showCard in turn.
		for (Object card : CardManager.getInstance().getCardsByType(14)) {
			service.showCard((CardItem) card);
		}
	}

	public void setBrightness(float brightness) {
		service.setBrightness(brightness);
	}

	/** The size of a cropped image: one large card of the sidebar. */
	public int getTargetWidth() {
		// 256 by 128 density-independent units, a 2:1 ratio. Example: at density 2.0 that is 512 x
		// 256 pixels, using the system resources' density.
		return (int) (256 * Resources.getSystem().getDisplayMetrics().density);
	}

	public int getTargetHeight() {
		return (int) (128 * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Keeps the cropped image; name is unused by the crop screen (null).
	 */
	public void saveCroppedBitmap(Bitmap bitmap, String name) {
		// bitmap must not be null, because its size is read for the log.
		Logger.debug("sb", "saveCroppedBitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " name:" + name);
		croppedBitmap = bitmap;
	}

	public Bitmap getCroppedBitmap() {
		return croppedBitmap;
	}

	/**
	 * The crop screen is done; when showSidebar the sidebar opens again.
	 */
	public void onCropFinished(boolean finished, boolean showSidebar) {
		Logger.debug("sb", "onCropFinished finished:" + finished + " showSidebar:" + showSidebar);
		// Reopens only when asked to and a service is attached; finished is only logged.
		if (showSidebar && service != null) {
			service.setSidebarShown(true);
		}
	}
}
