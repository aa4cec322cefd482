/*
 * Shows the editing panel for one sidebar category. Call initViews with the service before
 * anything else, then bindCategory to fill the horizontal strip of chosen items from the category.
 * Taps on the list rows add or remove items through addItemAt. Taps on strip items remove them
 * through ItemClickListener. Each strip child is tagged with its LauncherItem, and the find
 * methods scan those tags, so the strip order is the index space for removals. Changes are written
 * back with service.saveCategory, and the overlay, tip and editor views are closed in a fixed
 * order by handleBack.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.RoutingActivity;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarDataManager;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.cards.AppItem;
import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.LauncherItem;
import com.sysatix.sidebarlauncher.cards.PackageCard;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.util.Preferences;

public class EditCategoryView extends RelativeLayout {
	private ListView listView = null;
	TextView titleView;
	TextView messageView;
	SidebarService service;
	public CardItem category;
	private TextView nameView = null;
	View overlay;
	private View slidingPanel;
	protected ImageView headerIcon;
	protected View editToggle;
	private TextView headerLabel;
	private TextView saveButton;
	private TextView enableButton;
	private View listContainer;
    private LinearLayout itemContainer;
	private int footerHeight;
	private TextView emptyText;
	private Animation fadeOutAnimation;
	private int itemWidth;
	private int iconSize;
	private InputMethodManager inputMethodManager;
	HorizontalScrollView scroller;
	View tipOverlay;
	
	CategoryItemAdapter itemAdapter;
	
	public EditCategoryView(Context context) {
		super(context);
	}
	
	public EditCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Handles a shortcut-creation result. A missing data or missing EXTRA_SHORTCUT_INTENT still
	 * saves the category, but adds nothing. Otherwise the title, an icon and the intent's URI form
	 * become a new AppItem appended to the strip. The category must be a PackageCard for the cast
	 * below.
	 */
	public void saveShortcut(Intent data) {
		Intent intent = null;
		if (data != null)
			intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (intent == null) {
			Logger.error("sb", "Can't construct ShorcutInfo with null intent");
			service.saveCategory(category);
		} else {
			String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			Bitmap icon = null;

			// If the custom icon is a Bitmap, just grab it and keep moving.
			Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			if (extra != null && extra instanceof Bitmap) {
				icon = (Bitmap) extra;
			} else {
				Parcelable extraIcon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				if (extraIcon != null && extraIcon instanceof Intent.ShortcutIconResource) {
					try {
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extraIcon;
						final PackageManager packageManager = service.getPackageManager();
						Resources resources = packageManager.getResourcesForApplication(
								iconResource.packageName);
						final int id = resources.getIdentifier(iconResource.resourceName, null, null);
						BitmapDrawable drawable = (BitmapDrawable) loadDrawable(resources, id);
						icon = drawable == null ? null : drawable.getBitmap();
					} catch (Exception e) {
						Logger.warn("sb", "Could not load shortcut icon: " + extraIcon);
					}
				}
			}
			String packageName = data.getStringExtra("package");
			String activity = intent.toUri(0);
			
			Logger.debug("sb", "saveShortcut \nname:" + title + " \nicon:" + icon + " \npkg:" + packageName + " \nact:" + activity);
			
			AppItem item = (AppItem) SidebarDataManager.getInstance(service).createEntry(
					(PackageCard) category, packageName, activity, title, IntentUtils.toBytes(icon));
			addItemAndRefresh(item);
			service.saveCategory(category);
		}
	}
	
	/**
	 * Returns null instead of throwing when the id is not found, so callers must handle a null
	 * drawable.
	 */
	public Drawable loadDrawable(Resources resources, int drawableId) {
		Drawable image = null;
		try {
			image = resources.getDrawable(drawableId);
		} catch (Resources.NotFoundException e) {
		}
		return image;
	}
	
	public Drawable getFullResDefaultActivityIcon() {
		// The mipmap variant is used on the newer platform and the drawable variant otherwise.
		return IntentUtils.isNewerPlatform()? loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon) :
				loadDrawable(Resources.getSystem(), android.R.drawable.sym_def_app_icon);
	}
	
	/**
	 * Must run before show, bindCategory or any click handling, since every view field and the
	 * service used by them are set only here.
	 */
	public void initViews(SidebarService service) {
		this.service = service;
		Resources r = service.getResources();
		footerHeight = r.getDimensionPixelSize(R.dimen.edit_panel_footer_height);
		itemWidth = r.getDimensionPixelSize(R.dimen.edit_panel_item_width);
		iconSize = r.getDimensionPixelSize(R.dimen.icon_size);
		
		overlay = findViewById(R.id.edit_overlay);
		slidingPanel = findViewById(R.id.sliding_panel);
		enableButton = (TextView) findViewById(R.id.enable);
		saveButton = (TextView) findViewById(R.id.save);
		editToggle = findViewById(R.id.editIcon);
		headerIcon = (ImageView) findViewById(R.id.header_icon);
		// The header icon uses the transparency preference, converted by SidebarService.toAlpha.
		headerIcon.setAlpha(SidebarService.toAlpha(Preferences.getInstance().getTransparency()));
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list);
		nameView = (TextView) findViewById(R.id.menu_name);
		listView.setOnItemClickListener(itemClickListener);
		itemAdapter = new CategoryItemAdapter(this);
		listView.setAdapter(itemAdapter);
		emptyText = (TextView) findViewById(R.id.empty_text);
		messageView = (TextView) findViewById(R.id.messageView);
		ImageView headerClose = (ImageView) findViewById(R.id.header_close);
		headerClose.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
		headerClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_header_btn_bg));
		// This looks up the same view id as nameView, so both fields point at one view.
		headerLabel = (TextView) findViewById(R.id.menu_name);
		headerLabel.setText(R.string.edit_category);
		SidebarService.applyTextStyle(getContext(), headerLabel);
		scroller = (HorizontalScrollView) findViewById(R.id.scroller);
		listContainer = findViewById(R.id.list_container);
		listContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.panel_filler_bg));       
		itemContainer = (LinearLayout) findViewById(R.id.linear_container);       
		
		overlay.setOnClickListener(clickListener);
		headerLabel.setOnClickListener(clickListener);
		headerClose.setOnClickListener(clickListener);
		enableButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		headerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_category));
		titleView.setTextColor(getResources().getColor(R.color.menu_title_color));
		
		// Kept for showKeyboard and hideKeyboard.
		inputMethodManager = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (category != null)
				addItemAt(position, view);
		}
	};
	
	/**
	 * Requires a bound category, because updateButtons reads it. The panel's top margin is set to
	 * the header label's height so it appears below the header. The cast needs slidingPanel to sit
	 * in a FrameLayout.
	 */
	public final void show() {
		overlay.setVisibility(View.VISIBLE);
		overlay.bringToFront();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		lp.topMargin = headerLabel.getHeight();
		slidingPanel.setLayoutParams(lp);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
		slidingPanel.startAnimation(anim);

		updateButtons();
	}
	
	/**
	 * Sets a checked or unchecked icon on the enable button. Save is enabled only while the
	 * category is enabled.
	 */
	final void updateButtons() {
		Drawable enableIcon;
		if (category.isEnabled())
			enableIcon = getResources().getDrawable(R.drawable.ic_checked);
		else
			enableIcon = getResources().getDrawable(R.drawable.ic_check);
		
		enableButton.setCompoundDrawablesWithIntrinsicBounds(null, null, enableIcon, null);
		saveButton.setEnabled(category.isEnabled());
		titleView.setText(category.getTitle());
	}

	private boolean isVisible() {
		return overlay.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The overlay is hidden only when the scale-out animation ends. Until then isVisible still
	 * reports true. Focus then goes back to the header label.
	 */
	final void hide() {
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				overlay.setVisibility(View.GONE);
				headerLabel.requestFocus();
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		slidingPanel.startAnimation(anim);
	}
	
	private View editorView = null;
	
	/**
	 * Closes one layer per back press, in this order: the panel overlay, then an open editor, then
	 * the tip. It returns false when none is open, so the caller can handle back itself.
	 */
	public boolean handleBack() {
		boolean handled = false;
		if (isVisible()) {
			hide();
			handled = true;
		} else if (editorView != null) {
			hideKeyboard((TextView) editorView.findViewById(R.id.edit_text));
			handled = true;
		} else if (tipOverlay != null) {
			hideTip();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Shared by the panel buttons and the delete dialog's cancel button. Toggling enable changes
	 * only the in-memory category; save persists it and closes the panel.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.enable:
				category.setEnabled(!category.isEnabled());
				updateButtons();
				break;
			case R.id.save:
				service.saveCategory(category);
				hide();
				break;
			case R.id.cancel:
				removeView(editorView);
				editorView = null;
				break;
			case R.id.header_close:
			case R.id.menu_name:
			case R.id.edit_overlay:
				hide();
				break;
			}
		}
	};

	/**
	 * The parameter must be non-null, since its items are read without a check. Each item gets a
	 * strip view at its own index. The panel height is then recomputed, and the first-use tip may
	 * appear.
	 */
	public void bindCategory(BaseCard category) {
		this.category = (CardItem) category;
		itemAdapter.notifyDataSetChanged();
		if (nameView != null && this.category != null) {
			nameView.setText(this.category.getSubtitle());
			editToggle.setVisibility(this.category.isEnabled() ? View.VISIBLE : View.GONE);
			titleView.setText(this.category.getTitle());
		}
		if (category.getItems().size() == 0)
			setEmptyView(true);
		else {
			setEmptyView(false);
			for (int i = 0; i < category.getItems().size(); i++)
				addItemView((LauncherItem) category.getItems().get(i), i);
		}
		updatePanelHeight();
		
		showTipIfNeeded();
	}
	
	private void showTipIfNeeded() {
		// The preference is cleared before the tip is shown, so the tip appears at most once even
		// if it is never dismissed.
		if (Preferences.getInstance().shouldShowEditTip()) {
			Preferences.getInstance().setShowEditTip(false);
			
			View root = LayoutInflater.from(getContext()).inflate(R.layout.tip_view, this, true);
			tipOverlay = root.findViewById(R.id.tip_overlay);
			tipOverlay.bringToFront();
			View shutdown = root.findViewById(R.id.shutdown);
			View dontShowAgain = root.findViewById(R.id.dont_show_again);
			
			final OnClickListener clickListener = new OnClickListener() {
				public void onClick(View v) {
					hideTip();
				}
			};
			shutdown.setOnClickListener(clickListener);
			dontShowAgain.setOnClickListener(clickListener);
			tipOverlay.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Nulling the field stops handleBack from treating the tip as open.
	 */
	final void hideTip() {
		removeView(tipOverlay);
		tipOverlay = null;
	}
	
	/**
	 * Sets the list height from the category. When the category is disabled, the footer height is
	 * taken off. For example, a height of 400 with a footer of 48 gives 352 px.
	 */
	final void updatePanelHeight() {
		ViewGroup.LayoutParams lp = listContainer.getLayoutParams();
		lp.height = category.getHeight();
		if (!category.isEnabled())
			lp.height -= footerHeight;
		listContainer.setLayoutParams(lp);
	}
	
	/**
	 * Only category types 11, 12, 13 and 17 set a message. For other types the empty text is shown
	 * with whatever text it already holds.
	 */
	private void setEmptyView(boolean empty) {
		if (empty) {
			emptyText.setVisibility(View.VISIBLE);
			switch (category.type) {
			case 13:
				emptyText.setText(R.string.no_app_selected);
				break;
			case 12:
				emptyText.setText(R.string.no_item_shown_in_list);
				break;
			case 17:
				emptyText.setText(R.string.no_selected_app);
				break;
			case 11:
				emptyText.setText(R.string.no_selected_app_in_instant);
				break;
			}
		} else
			emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * Appends at the end of the strip. The scroll is posted so it runs after layout, when the
	 * child's right edge includes the new view.
	 */
	private void addItemAndRefresh(LauncherItem item) {
		addItemView(item, itemContainer.getChildCount());
		scroller.post(new Runnable() {
			public void run() {
				int right = scroller.getChildAt(0).getRight();
				scroller.smoothScrollTo(right, 0);
			}
		});
		setEmptyView(itemContainer.getChildCount() == 0);
	}

	/**
	 * Marks the tapped list row with the checked icon before adding the item to the strip.
	 */
	private void setItemAdded(LauncherItem item, View view) {
		TextView title = (TextView) view.findViewById(R.id.menu_name);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.ic_checked), null);
		addItemAndRefresh(item);
	}
    
	/**
	 * The index is a strip position, as returned by the find methods. The view is the list row to
	 * mark unchecked, or null when the removal starts from the strip itself.
	 */
	private void removeItem(int index, View view) {
		View child = itemContainer.getChildAt(index);
		LauncherItem item = (LauncherItem) child.getTag();
		item.removeItem();  
		itemContainer.removeView(child);
		if (view != null) {
			TextView title = (TextView) view.findViewById(R.id.menu_name);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_check), null);
		}
		setEmptyView(itemContainer.getChildCount() == 0);
	}
	
	/**
	 * A list-row tap toggles the matching item: it is removed if already in the strip, otherwise
	 * added. Adding is refused once the strip holds 10 children. With 9 children an add goes
	 * through; with 10 the too-many-icons message shows.
	 */
	final void addItemAt(int position, View view) {
		boolean canAdd = itemContainer.getChildCount() < 10;
		switch (category.type) {
		case 11:
		{
			// Apps are matched by package and activity name. New entries get no title and no icon.
			ResolveInfo rui = (ResolveInfo) itemAdapter.getItem(position);
			int index = findAppIndex(rui.activityInfo.packageName, rui.activityInfo.name);
			if (index >= 0)
				removeItem(index, view);
			else if (!canAdd)
				showMessage(R.string.too_much_icons);
			else {
				LauncherItem item = SidebarDataManager.getInstance(service).createEntry(
						(PackageCard) category, rui.activityInfo.packageName,
						rui.activityInfo.name, null, null);
				setItemAdded(item, view);
			}
			break;
		}
		case 12:
		{
			// The list position is mapped to a group id through the parallel array, and the match
			// is made by group.
			int group = AppIconCache.builtInAppIds[position];
			int index = findItemIndex(group);
			if (index >= 0)
				removeItem(index, view);
			else if (!canAdd)
				showMessage(R.string.too_much_icons);
			else {
				LauncherItem data = CardManager.getInstance(service).createItem(
						service.getApplicationContext(), category, group);
				setItemAdded(data, view);
			}
			break;
		}
		case 17:
		{
			int group = AppIconCache.toolIds[position];
			int index = findItemIndex(group);
			if (index >= 0)
				removeItem(index, view);
			else if (!canAdd)
				showMessage(R.string.too_much_icons);
			else {
				LauncherItem data = CardManager.getInstance(service).createItem(
						service.getApplicationContext(), category, group);
				setItemAdded(data, view);
			}
			break;
		}
		// This type only adds. The choice is made in RoutingActivity with action 2, and this view
		// is stored in RoutingActivity.editor before starting it. The sidebar is then hidden and
		// closed. If the launch fails, a selection-failed message is shown.
		case 13:
		{
			if (!canAdd)
				showMessage(R.string.too_much_icons);
			else {
				ResolveInfo rui = (ResolveInfo) itemAdapter.getItem(position);
				try {
					Intent intent = new Intent(service, RoutingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (IntentUtils.isNewerPlatform()) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					intent.putExtra("action", 2);
					intent.putExtra("activity", rui.activityInfo.name);
					intent.putExtra("package", rui.activityInfo.packageName);
					RoutingActivity.editor = this;
					service.startActivity(intent);
					service.setSidebarShown(false);
					service.closeSidebar(3);
				} catch (Exception e) {
					e.printStackTrace();
					SidebarManager.getInstance().showMessage(R.string.app_selection_failed);
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Each of the three lookups scans strip children in order and returns the first match, or -1.
	 * This one compares the group, findAppIndex compares package and activity, and indexOfItem
	 * compares object identity.
	 */
	private int findItemIndex(int group) {
		for (int i = 0; i < itemContainer.getChildCount(); i++) {
			View view = itemContainer.getChildAt(i);
			LauncherItem item = (LauncherItem) view.getTag();
			if (item.group == group)
				return i;
		}
		return -1;
	}

	int findAppIndex(String packageName, String activityName) {
		for (int i = 0; i < itemContainer.getChildCount(); i++) {
			View view = itemContainer.getChildAt(i);
			// Every strip tag is cast to AppItem here, so this lookup is only called for type 11
			// categories.
			AppItem item = (AppItem) view.getTag();
			if (packageName.equals(item.packageName) && activityName.equals(item.activityName))
				return i;
		}
		return -1;
	}
	
	private int indexOfItem(LauncherItem item) {
		for (int i = 0; i < itemContainer.getChildCount(); i++) {
			View view = itemContainer.getChildAt(i);
			LauncherItem li = (LauncherItem) view.getTag();
			if (li == item)
				return i;
		}
		return -1;
	}
	
	/**
	 * Builds the strip view for one item, choosing the layout and icon by itemType. An itemType
	 * not handled below adds no view.
	 */
	private void addItemView(LauncherItem item, int index) {
		Logger.debug("edit", "addItem type:" + item.itemType + " position:" + index);
		
		ViewGroup itemView = null;
		
		switch (item.itemType) {
		case 11:
		{
			AppItem quickApp = (AppItem) item;
			itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.edit_category_shortcut, null);
			ItemView view = (ItemView) itemView.findViewById(R.id.icon);
			ResolveInfo ri = SidebarApp.findActivity(quickApp.packageName, quickApp.activityName);
			// The installed activity's icon is used when it still resolves. Otherwise a
			// per-package icon is tried if fallback is enabled, and a 0 from the cache means the
			// default icon.
			if (ri != null) {
				Drawable icon = ri.loadIcon(service.getPackageManager());
				icon.setBounds(0, 0, iconSize, iconSize);
				view.setImageDrawable(icon);
			} else {
				if (quickApp.fallbackEnabled) {
					int icon = AppIconCache.getIconForPackage(quickApp.packageName);
					view.setImageResource(icon == 0? R.drawable.ic_app_default : icon);
				} else
					view.setImageResource(R.drawable.ic_app_default);
			}
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		}
		case 12:
		{
			itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.edit_category_app, null);
			ItemView view = (ItemView) itemView.findViewById(R.id.icon);
			final int id = AppIconCache.indexOfBuiltInApp(item.group);
			view.setImageResource(AppIconCache.builtInAppIcons[id]);
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setTitle(AppIconCache.builtInAppTitles[id]);
			view.setTitleColor(getResources().getColor(R.color.menu_category_color));
			break;
		}
		case 13:
		{
			AppItem quickApp = (AppItem) item;
			itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.edit_category_app, null);
			ItemView view = (ItemView) itemView.findViewById(R.id.icon);
			if (quickApp.iconBitmap != null)
				view.setImageDrawable(quickApp.iconBitmap);
			else {
				view.setImageResource(R.drawable.ic_app_default);
			}
			view.setTitle(quickApp.title);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setTitleColor(getResources().getColor(R.color.menu_category_color));
			break;
		}
		case 17:
		{
			itemView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.edit_category_shortcut, null);
			final int id = AppIconCache.indexOfTool(item.group);
			ItemView view = (ItemView) itemView.findViewById(R.id.icon);
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setImageResource(AppIconCache.toolIcons[id]);
			view.setTitle(AppIconCache.toolTitles[id]);
			break;
		}
		}
		// Every view gets the same width. The tag set here is what the find methods read back.
		if (itemView != null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemContainer.addView(itemView, index, lp);
			itemView.setTag(item);
			itemView.setOnClickListener(new ItemClickListener(item));
		}
	}
	
	/**
	 * Tapping a strip item removes it, unless it is a promo item, which handles its own click.
	 * Type 13 categories first ask for confirmation through the delete dialog; other types remove
	 * at once. The strip view and the save run only when category.removeItem reports success.
	 */
	private class ItemClickListener implements OnClickListener {
		private LauncherItem item;
		
		public ItemClickListener(LauncherItem item) {
			this.item = item;
		}
		
		public void onClick(View v) {
			if (item.promoItem)
				item.onClick(v);
			else {
				hideMessage();
				int index = indexOfItem(item);
				switch (category.type) {
				case 13:
					editorView = LayoutInflater.from(getContext()).inflate(R.layout.delete_dialog, EditCategoryView.this, true).findViewById(R.id.root_container);
					editorView.findViewById(R.id.cancel).setOnClickListener(clickListener);
					editorView.bringToFront();
					editorView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							removeView(editorView);
							editorView = null;
							if (category != null && category.removeItem(item)) {
								removeItem(index, null);
								service.saveCategory(category);
							}
						}
					});
					break;
				default:
					if (category.removeItem(item)) {
						removeItem(index, null);
						service.saveCategory(category);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Shown only when no message is already visible, so a second call within the 3.5 s window is
	 * ignored. The top margin is two thirds of the panel height; for example, a height of 900
	 * gives 600. The multiply runs before the integer divide.
	 */
	private void showMessage(int resId) {
		if (messageView.getVisibility() != View.VISIBLE) {
			LayoutParams lp = (LayoutParams) messageView.getLayoutParams();
			lp.topMargin = getHeight() * 2 / 3;
			messageView.setLayoutParams(lp);
			messageView.setText(resId);
			messageView.setVisibility(View.VISIBLE);
			messageView.bringToFront();
			messageView.postDelayed(new Runnable() {
				public void run() {
					hideMessage();
				}
			}, 3500);
		}
	}
	
	/**
	 * The fade animation is built once and reused. It always runs, even over an already hidden
	 * message, and sets the message to GONE when it ends.
	 */
	final void hideMessage() {
		if (fadeOutAnimation == null) {
			fadeOutAnimation = AnimationUtils.loadAnimation(service, android.R.anim.fade_out);
			fadeOutAnimation.setDuration(200);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					messageView.setVisibility(View.GONE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});
		}
		messageView.clearAnimation();
		messageView.startAnimation(fadeOutAnimation);
	}
	
	private void showKeyboard(TextView view) {
		// InputMethodManager.focusIn is gone from the platform; focusing the view does the same.
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}
	
	/**
	 * Does nothing unless an editor is open. It also removes that editor. The keyboard is hidden
	 * through the panel's window, since the delete question has no text field (view is null).
	 */
	void hideKeyboard(TextView view) {
		if (editorView != null) {
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			removeView(editorView);
			editorView = null;
		}
	}
	
	/**
	 * Opens the rename dialog over the panel. Setting editorView makes handleBack close it. The
	 * tag keeps the title as it was when the editor opened, while the text field holds the edits.
	 */
	public void showNameEditor(CardItem category) {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.edit_category_title_dialog, this, true);
		editorView = root.findViewById(R.id.root_container);
		TextView nameView = (TextView) root.findViewById(R.id.edit_text_container);
		final int leftPadding = nameView.getPaddingLeft();
		nameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn));
		nameView.setPadding(leftPadding, 0, 0, 0);
		nameView.setTextColor(getResources().getColor(R.color.folder_category_color));
		EditText editText = (EditText) root.findViewById(R.id.edit_text);
		editText.setText(category.getTitle());
		editText.setTag(category.getTitle());
		// The no-suggestions flag is added only on the newer platform.
		if (IntentUtils.isNewerPlatform())
			editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		View saveButton = editorView.findViewById(R.id.save_button);
		View cancelButton = editorView.findViewById(R.id.cancel_button);
		
		NameEditorClickListener listener = new NameEditorClickListener(this, saveButton, editText, cancelButton, category);
		editText.setOnEditorActionListener(new NameEditorActionListener(this, cancelButton));
		editText.addTextChangedListener(new NameTextWatcher(this, editText));
		saveButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		editorView.setOnClickListener(listener);
		
		editText.requestFocus();
		showKeyboard(editText);
		editorView.setVisibility(View.VISIBLE);
		editorView.bringToFront();
	}
}
