/*
 * Singleton holding the application context that links stored launcher entries with the cards
 * showing them. Package add and remove events reach every PackageCard of types 11 and 13 through
 * notifyChange. createEntry stores a row through AppIconCache and appends the matching AppItem to
 * its card, loadEntries rebuilds a card's items from stored rows, and loadRecents hands the
 * recent-apps page to a RecentTasksLoader.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.PackageCard;
import com.sysatix.sidebarlauncher.cards.RecentAppsPage;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.util.IntentUtils;

import java.util.ArrayList;

public class SidebarDataManager {
	Context context;
	
	private static SidebarDataManager instance = null;
	
	private SidebarDataManager(Context context) {
		// Keeping the application context stops the singleton from holding an Activity or Service
		// for its whole life.
		this.context = context.getApplicationContext();
	}
	
	public static SidebarDataManager getInstance(Context context) {
		if (instance == null)
			instance = new SidebarDataManager(context);
		return instance;
	}
	
	public void notifyChange(String pkgName, int state) {
		// State 0 is dropped; any other value reaches both card types, though dispatchToItems acts
		// only on 1 and 2.
		if (state != 0) {
			dispatchToItems(pkgName, state, 11);
			dispatchToItems(pkgName, state, 13);
		}
	}
	
	// state 1: package removed, state 2: package added
	private void dispatchToItems(String pkgName, int state, int itemType) {
		ArrayList appCards = CardManager.getInstance().getCardsByType(itemType);
    	for (Object o : appCards) {
    		// Every card of the given type must be a PackageCard, or the cast throws
    		// ClassCastException.
    		PackageCard card = ((PackageCard)o);
    		
    		if (state == 1) {
    			card.removeItemByPkgName(pkgName);
    		} else if (state == 2) {
    			card.updateItemByPkgName(pkgName);    			
    		}
    	}
    }
	
	// Stores and shows the app
	public LauncherItem createEntry(PackageCard parent, String packageName, String activityName, String title, byte[] iconBytes)
	{
		// The position is read before the insert so the stored row and the new item agree; a card
		// whose next position is 3 gets both at 3.
		int index = parent.getNextPosition();
		// The id returned for the new row becomes the item's rowId, tying the in-memory item to
		// its stored record.
		long id = AppIconCache.getInstance(context)
			.insertItem(parent.rowId,
			    -1,
			    index,
			    parent.type,
			    packageName,
			    activityName,
			    title,
			    iconBytes);
		
		AppItem item = new AppItem(context);
		item.parent = parent;
		item.rowId = id;
		item.activityName = activityName;
		item.packageName = packageName;
		item.position = index;
		item.fallbackEnabled = false;
		item.itemType = parent.type;
		item.title = title;
		item.containerId = parent.rowId;
		// Without icon bytes, iconBitmap stays unset.
		if (iconBytes != null)
		    item.iconBitmap = IntentUtils.decodeBitmap(iconBytes);
		
		parent.addItem(item);
		// onItemsChanged runs after addItem, so the card sees the new item in its list.
		parent.onItemsChanged();
		
		return item;
	}
	
	public void loadEntries(BaseCard parent) {
		Cursor cursor = AppIconCache.getInstance(context).queryItems(parent.rowId);
		// moveToFirst returns false on an empty result, and the card then gets no items.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				AppItem item = AppItem.fromCursor(context, parent, cursor);
				item.parent = parent;
				parent.addItem(item);
			} while (cursor.moveToNext());
		}
		
		// The cursor is closed on both the empty and the filled path.
		if (cursor != null) {			
			cursor.close();
		}
	}
	
	public void loadRecents(RecentAppsPage sink) {
		AsyncTask task = new RecentTasksLoader(this, sink);
		if (IntentUtils.isHoneycombOrLater()) {
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool keeps
			// this load from waiting behind other AsyncTasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
	}
}
