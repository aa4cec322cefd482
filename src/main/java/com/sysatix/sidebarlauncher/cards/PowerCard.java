/*
 * Card showing battery state and a memory gauge with a clean button, fed by SystemStatus. addItem
 * takes the card's single placeholder tile and looks up every child view in its layout; the theme
 * and colour methods then work on those views, so they rely on addItem having run. The flag
 * sidebarlauncher_power decides whether SystemStatus drives the views live or fixed sample values
 * sit under a clickable cover. The card registers with SidebarApp when constructed, and unregister
 * both unregisters it and unbinds its views.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.CardHost;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.SystemStatus;
import com.sysatix.sidebarlauncher.util.Preferences;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.ItemView;
import com.sysatix.sidebarlauncher.widget.PageProgressView;

public class PowerCard extends CardItem implements View.OnClickListener, CardHost {

	private ImageView batteryIcon;
	private TextView batteryLevelText;
	private TextView titleText;
	private ImageView iconView;
	private PageProgressView progressView;
	private TextView primaryText;
	private TextView secondaryText;
	public PlaceholderTile item;
	private View divider;
	private ImageView cleanButton;
	private ImageView backgroundIcon;
	private View powerButton;

	public PowerCard(Context context) {
		super(context);
		SidebarApp.register(this);
		// The card reserves no title height; inflateCard also hides the header.
		titleHeight = 0;
	}

	@Override
	public void addItem(LauncherItem item) {
		// The item must be a PlaceholderTile or the cast throws. Every view field below is found
		// inside its layout, except the divider, which is looked up in itemsContainer after the
		// view is added.
		this.item = (PlaceholderTile) item;
		ItemView view = item.getItemView();
		view.setItem(this.item);
		titleText = (TextView) view.findViewById(R.id.label);
		iconView = (ImageView) view.findViewById(R.id.progress_button);
		batteryIcon = (ImageView) view.findViewById(R.id.batteryIcon);
		backgroundIcon = (ImageView) view.findViewById(R.id.batteryBackground);
		backgroundIcon.setAlpha(SidebarService.toAlpha(Preferences.getInstance()
				.getTransparency()));
		batteryLevelText = (TextView) view.findViewById(R.id.battery_level);
		powerButton = view.findViewById(R.id.button_power);
		powerButton.setOnClickListener(this);
		cleanButton = (ImageView) view.findViewById(R.id.button_clean);
		cleanButton.setOnClickListener(this);
		primaryText = (TextView) view.findViewById(R.id.primary_text);
		secondaryText = (TextView) view.findViewById(R.id.secondary_text);
		progressView = (PageProgressView) view.findViewById(R.id.progress_view);
		// The tile fills the width and takes cardHeight. The divider doubles as the cover from
		// which CoverClickListener closes the panel.
		itemsContainer.addView((View) view, ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
		divider = itemsContainer.findViewById(R.id.divider);
		divider.setOnClickListener(new CoverClickListener(this));
	}

	public void setMemoryProgress(int progress) {
		// Progress is floored at 10 and multiplied by 100 before reaching the view, so 5 becomes
		// 1000 and 50 becomes 5000.
		if (progress < 10) {
			progress = 10;
		}
		progressView.setProgress(progress * 10000 / 100);
	}

	public void setLabels(String primary, String secondary) {
		primaryText.setText(primary);
		secondaryText.setText(secondary);
	}

	private void refreshPowerInfo() {
		// Labels and gauge are updated from SystemStatus only while the power feature is enabled;
		// otherwise the sample values set in refreshColors stay.
		if (SidebarApp.isFeatureEnabled(context, "sidebarlauncher_power")) {
			setLabels(SystemStatus.getInstance(context).getPrimaryLabel(),
					SystemStatus.getInstance(context).getSecondaryLabel());
			setMemoryProgress(SystemStatus.getInstance(context).getProgress());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshPowerInfo();
	}

	@Override
	protected int getDefaultLayoutId() {
		return R.layout.card_power_item;
	}

	@Override
	public void inflateCard() {
		super.inflateCard();
		setHeaderVisibility(View.GONE);
		SystemStatus.getInstance(context).addListener(context, this);
		refreshTheme();
	}

	@Override
	protected void onActionClick(View view) {
	}

	@Override
	public void onClick(View v) {
		// While the sidebar is locked, any click only toggles the card's expansion and is not
		// logged.
		if (SidebarManager.getInstance().isLocked()) {
			toggleExpand();
			return;
		}
		logClick();
		if (v.getId() == R.id.button_power) {
			Intent powerIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			// The power-usage screen is started only if an activity resolves for it, and a failure
			// to start shows a message. The panel closes in every case on this button.
			if (context.getPackageManager().resolveActivity(powerIntent, 0) != null) {
				powerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(powerIntent);
				} catch (Exception e) {
					SidebarManager.getInstance().showMessage(
							R.string.error_activity_not_found);
				}
			}
			SidebarManager.getInstance().setPanelOpen(false);
			return;
		}
		if (v == cleanButton) {
			// The gauge is first set straight to 10, without the scaling in setMemoryProgress,
			// before the clean runs; MemoryClearCallback then reports the result.
			progressView.setProgress(10);
			SystemStatus.getInstance(context).cleanMemory(
					v.getContext(), new MemoryClearCallback(this));
		}
	}

	@Override
	public boolean canAddItem() {
		return false;
	}

	@Override
	public boolean isFullWidth() {
		return false;
	}

	@Override
	public int getCardHeight() {
		return context.getResources().getDimensionPixelSize(
				R.dimen.card_medium_height);
	}

	@Override
	public String getDefaultTitle() {
		return context.getString(R.string.title_power);
	}

	@Override
	public String getTypeName() {
		return AppIconCache.CARD_TYPE_NAMES[5];
	}

	@Override
	public void refreshTheme() {
		// Skips everything without a view. The block below also needs addItem to have run, which
		// the backgroundIcon check stands for.
		if (!hasView()) {
			return;
		}
		super.refreshTheme();
		if (backgroundIcon != null) {
			Resources r = context.getResources();
			backgroundIcon.setImageDrawable(r
					.getDrawable(R.drawable.bg_battery));
			// SystemStatus refreshes before the recolouring, and refreshColors at the end
			// reapplies either live or sample values.
			SystemStatus.getInstance(context).refreshStatus();
			batteryLevelText.setTextColor(r.getColor(R.color.battery_text));
			titleText.setTextColor(r.getColor(R.color.battery_label));
			iconView.setBackgroundDrawable(r
					.getDrawable(R.drawable.ic_power_border));
			iconView.setImageDrawable(r.getDrawable(R.drawable.ic_power_border));
			progressView.setBackgroundDrawable(r
					.getDrawable(R.drawable.img_power_pg));
			progressView.setImageDrawable(r
					.getDrawable(R.drawable.ic_power_circle));
			cleanButton.setImageDrawable(r.getDrawable(R.drawable.btn_ram));
			divider.setBackgroundColor(r.getColor(R.color.card_power_divider));
			refreshColors();
		}
	}

	@Override
	public void refreshColors() {
		if (itemsContainer == null) {
			return;
		}
		View cover = itemsContainer.findViewById(R.id.divider);
		if (SidebarApp.isFeatureEnabled(context, "sidebarlauncher_power")) {
			SystemStatus.getInstance(context).bindViews(batteryIcon,
					batteryLevelText);
			// With the feature on, SystemStatus is bound to the battery icon and text, and the
			// cover is hidden.
			cover.setVisibility(View.GONE);
			refreshPowerInfo();
		} else {
			// show sample values under the cover while the feature is off
			SystemStatus.getInstance(context).unbindViews(batteryIcon,
					batteryLevelText);
			batteryIcon.setImageLevel(50);
			batteryIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.battery));
			batteryLevelText.setText("50");
			setLabels("2G", "1G");
			setMemoryProgress(50);
			// The cover is made visible and brought to the front so it sits over the sample values
			// and takes their clicks.
			cover.setVisibility(View.VISIBLE);
			cover.bringToFront();
		}
	}

	@Override
	public void unregister() {
		super.unregister();
		SystemStatus.getInstance(context).unbindViews(batteryIcon,
				batteryLevelText);
		SidebarApp.unregister(this);
	}

	@Override
	public void setCardAlpha(int alpha) {
		super.setCardAlpha(alpha);
		backgroundIcon.setAlpha(alpha);
	}
}
