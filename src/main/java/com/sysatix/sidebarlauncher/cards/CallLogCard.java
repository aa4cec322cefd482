/*
 * A fixed card whose items are PhoneCard entries, filled in through CallSmsLogManager once the
 * card is inflated; it can be neither removed nor collapsed. Each entry is added as a full-height
 * view of card width at its position in the horizontal container. Entries cannot be removed one by
 * one; clearItemViews drops only their views. The header button opens the system call log outside
 * edit mode and toggles expansion inside it. Theme and transparency changes reach this card's own
 * two icons as well as the base card views.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.CallSmsLogManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.util.Preferences;

public class CallLogCard extends CardItem {
	private ImageView callLogButton;
	private ImageView callIcon;

	public CallLogCard(Context context) {
		super(context);
		// A titleHeight of 0 makes hideContents keep the full card height.
		titleHeight = 0;
	}

	@Override
	public boolean removeItem(LauncherItem item) {
		// call log entries cannot be removed
		return false;
	}

	/**
	 * Removes only the views; items keeps its entries.
	 */
	public void clearItemViews() {
		itemsContainer.removeAllViews();
	}

	@Override
	public void refreshGroupOf(LauncherItem item) {
		// Instead of refreshing a group as the base class does, this re-applies the item's
		// background and adds its view at its position.
		addCardView((PhoneCard) item);
	}

	private void addCardView(PhoneCard item) {
		item.applyBackground();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// item.position is the child index, so each position must not exceed the current child
		// count when the item is added.
		itemsContainer.addView((View) item.itemView, item.position, lp);
	}

	@Override
	public void addItem(LauncherItem item) {
		PhoneCard li = (PhoneCard) item;
		// Binds the view to its item before it is placed, as the base addItem does.
		item.getItemView().setItem(item);
		addCardView(li);
		items.add(li);
	}

	public PhoneCard getItemAt(int index) {
		// Returns null past the end; for example, index 3 with three items gives null.
		if (index <= items.size() - 1) {
			return (PhoneCard) items.get(index);
		}
		return null;
	}

	@Override
	public void inflateCard() {
		super.inflateCard();
		setHeaderText(R.string.text_view_call_logs);
		setActionVisibility(View.GONE);

		callLogButton = (ImageView) cardContainer.findViewById(R.id.button_call_log);
		callIcon = (ImageView) cardContainer.findViewById(2131361846);
		callIcon.setAlpha(SidebarService.toAlpha(Preferences.getInstance().getTransparency()));
		callLogButton.setOnClickListener(new CallLogClickListener(this));
		// Loading starts only after the header views above have been looked up.
		CallSmsLogManager.getInstance(context).loadCallLogs(context, this);

		// Colors are applied once here; refreshTheme does nothing until hasView is true, which it
		// is from this point on.
		refreshTheme();
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(2131099737);
	}

	@Override
	public int getCardHeight() {
		return context.getResources().getDimensionPixelSize(R.dimen.card_height3);
	}

	@Override
	protected int getDefaultLayoutId() {
		return R.layout.custom_card_no_action;
	}

	@Override
	protected void onActionClick(View view) {
		openCallLog();
	}

	final void openCallLog() {
		logClick();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType(CallLog.Calls.CONTENT_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			SidebarManager.getInstance().showToast(R.string.toast_cannot_open_activity);
		}
		// The sidebar is dismissed whether or not the call log could be opened.
		SidebarManager.getInstance().dismiss(false);
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Scrolls back to the first entry each time the card starts.
		if (scrollView != null) {
			scrollView.fullScroll(View.FOCUS_LEFT);
		}
	}

	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[2];
	}

	@Override
	public void refreshTheme() {
		if (hasView()) {
			refreshIcons();
			for (Object object : items) {
				((LauncherItem) object).applyBackground();
			}
		}
	}

	private void refreshIcons() {
		// Runs the base refreshTheme, so the override above reaches the base colors only through
		// this call.
		super.refreshTheme();
		Resources res = context.getResources();
		callLogButton.setImageDrawable(res.getDrawable(R.drawable.card_action_bkg));
		callIcon.setImageDrawable(res.getDrawable(R.drawable.card_arrow));
	}

	@Override
	public void setCardAlpha(int alpha) {
		super.setCardAlpha(alpha);
		// callIcon is handled here because the base only sets the item view and expand icon.
		callIcon.setAlpha(alpha);
	}
}
