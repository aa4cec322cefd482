package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.ToggleListener;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.CardContentView;
import com.sysatix.sidebarlauncher.widget.CategoryItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for every sidebar card. rowId, type, position, title, subtitle and showTitle mirror one row
 * of the categories table.
 */
public abstract class BaseCard implements ToggleListener {
	public long rowId = -1; // background db's rowId
	public int type = -1;
	public int position = -1;

	/** 动态的, 需保存. */
	public String title;
	public String subtitle;
	public int titleHeight;
	public boolean showTitle;

	public CategoryItemView itemView;
	public CardContentView widgetView;
	/**
	 * Holds LauncherItem objects. Subclasses cast elements to that type when iterating.
	 */
	protected ArrayList items = new ArrayList();
	protected Context context;
	public boolean expanded = false;

	public BaseCard(Context context) {
		this.context = context;
		titleHeight = this.context.getResources().getDimensionPixelSize(R.dimen.category_text_view_height);
	}

	public boolean isEditable() {
		return false;
	}

	/** Whether one more item fits. */
	public boolean canAddItem() {
		return true;
	}

	public boolean isFullWidth() {
		return false;
	}

	/** Whether the card may be removed from the sidebar in edit mode. */
	public boolean isDismissible() {
		return true;
	}

	public boolean canExpand() {
		return true;
	}

	public boolean isCollapsible() {
		return true;
	}

	/** Whether its items may be removed in edit mode (LauncherItem.onLongPress). */
	public boolean isRemovable() {
		return true;
	}

	/** Whether the card's frame is shown in the card list. */
	public boolean isVisible() {
		return itemView != null && itemView.getVisibility() == View.VISIBLE;
	}

	public boolean isWidget() {
		return false;
	}

	/** Colours that depend on the purchase state (CardHost). */
	public void refreshColors() {
	}

	public abstract String getDefaultTitle();

	public int getItemWidth() {
		return context.getResources().getDimensionPixelSize(R.dimen.item_width);
	}

	public abstract String getTypeName();
	public abstract void attachToContainer();
	public abstract void inflateCard();
	public abstract boolean hasView();
	public abstract void refreshTheme();
	public abstract void toggleExpand();
	public abstract void collapse(boolean animated);
	public abstract void unregister();

    public abstract void setCardAlpha(int alpha);
    public abstract void showContents();
    public abstract void hideContents();

	public abstract boolean removeItem(LauncherItem item);
	public abstract void addItem(LauncherItem item);
	public abstract int getItemCount();
    
	public void z() {
	}
    
	public ArrayList getItems() {
		return items;
	}

	public int getLayoutId() {
		return R.layout.item_category;
	}

    public boolean isTitleShown() {
        return showTitle;
    }

    /**
     * Does nothing if the value is unchanged. Otherwise it persists the flag by rowId, logs e.g.
     * "…show", and rebinds the view only if one exists.
     */
    public void setShowTitle(boolean ifShow) {
        if (showTitle != ifShow) {
            showTitle = ifShow;
            if (ifShow) {
                showContents();
            } else {
                hideContents();
            }

            AppIconCache.getInstance(context).updateShowTitle(rowId, ifShow);

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("action", "set_show_title");
            data.put("set_show_title", getTypeName() + (ifShow ? "show" : "hide"));
            EventTracker.logEventWithParams(context, "sidebar_style", data);

            if (itemView != null) {
            	itemView.bindCard(this);
            }
        }
    }

	/**
	 * Unlike setShowTitle, this always persists and logs, even when the title is unchanged.
	 */
	public void setTitle(String title) {
        this.title = title;
        showContents();
        AppIconCache.getInstance(context).updateTitle(rowId, this.title);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("action", "set_card_title");
        data.put("set_card_title", getTypeName());
        EventTracker.logEventWithParams(context, "sidebar_style", data);
    }

    /** 获取动态标题. */
    public String getTitle() {
        // A null title means the user never set one, so the subclass default is returned. An empty
        // string is returned as is.
        return title == null ? getDefaultTitle() : title;
    }

    /** 从cursor中装载动态数据. */
    public void loadFromCursor(Cursor c) {
        // Column order is fixed: 0 rowId, 1 type, 2 position, 3 title, 5 subtitle, 6 showTitle.
        // Column 4 is not read here.
        rowId = c.getLong(0);
        type = c.getInt(1);
        position = c.getInt(2);
        title = c.getString(3);
        subtitle = c.getString(5);
        String s = c.getString(6);
        // Only the text "true", in any case, turns the title on. A null, empty or other value
        // leaves it off.
        showTitle = !TextUtils.isEmpty(s) && s.equalsIgnoreCase("true");
    }

	/**
	 * Decrements position for every item after item. Call it while item is still in the list.
	 * Example: positions 0,1,2,3 with item at 1 become 0,1,1,2, so only the removed slot is
	 * duplicated. If item is absent, nothing changes.
	 */
	protected void adjustIndexesAfter(ArrayList items, LauncherItem item) {
		boolean shouldAdjust = false;
		for (LauncherItem i : (ArrayList<LauncherItem>) items) {
			if (shouldAdjust) {
				--i.position;
			}
			if (i == item) {
				shouldAdjust = true;
			}
		}
	}
}
