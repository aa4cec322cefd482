/*
 * Shows and hides one overlay panel pinned to the top right of the screen, built once in onCreate
 * from a scroll view holding an edit-mode button and the card list that CardListAdapter fills.
 * onStartCommand adds the panel, or on the torch action only toggles the torch; closeSidebar and
 * the Back key take it off. The item editor, name editor and player chooser are stacked on the
 * same root view as full-size layers, with at most one item editor held in editView. The torch is
 * built on first use, its camera id is handed to other threads under torchLock, and while it is
 * lit the service stays in the foreground through the feature bits. onDestroy unregisters the
 * receivers, tears down the singletons and detaches from SidebarManager.
 */
package com.sysatix.sidebarlauncher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothAdapter;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.BaseCard;
import com.sysatix.sidebarlauncher.cards.CardItem;
import com.sysatix.sidebarlauncher.cards.CardManager;
import com.sysatix.sidebarlauncher.cards.MusicWidget;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.widget.EditCategoryView;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the sidebar: an overlay window holding the card list, one CategoryItemView per stored card.
 * On the first run (no stored cards) one card of each type 11 to 20 is stored.
 */
public class SidebarService extends Service {
	/** The order in which a first run stores the ten card types. */
	static final int[] DEFAULT_CARD_TYPES = { 19, 11, 12, 17, 14, 15, 16, 20, 18, 13 };

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Root of the overlay window: the scroll view is its bottom layer, and editors and the player
	 * chooser are added above it.
	 */
	FrameLayout rootView;
	private ScrollView scrollView;
	LinearLayout cardList;
	/**
	 * Built only after cardList exists, since it fills that layout.
	 */
	CardListAdapter adapter;
	EditCategoryView editView;
	/**
	 * Tracks whether rootView is currently added to the window manager; setSidebarShown checks it
	 * so addView and removeView are never repeated.
	 */
	private boolean sidebarShown;

	private QuickSettingsReceiver quickSettingsReceiver;
	private BroadcastReceiver packageReceiver;

	/** A request to switch the torch on or off. */
	public static final String ACTION_TOGGLE_TORCH = "com.sysatix.sidebarlauncher.action.TOGGLE_TORCH";
	/**
	 * null until the first torch request, and null again after shutdownTorch.
	 */
	Torch torch;
	/**
	 * Guards torchSource; toggleTorch signals torchReady after setting it, which wakes any thread
	 * awaiting the condition.
	 */
	final ReentrantLock torchLock = new ReentrantLock();
	final Condition torchReady = torchLock.newCondition();
	/** The camera whose flash is the torch, set under torchLock once it is known. */
	String torchSource;
	/** Bits of the features that keep the service in the foreground (4: the torch). */
	private int foregroundFeatures;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("sb", "SidebarService onCreate");
		// Done first so the SidebarManager can reach the service; onDestroy undoes it with
		// attach(null).
		SidebarManager.getInstance().attach(this);

		ArrayList cards = CardManager.getInstance().loadCards(getApplicationContext());
		// Defaults are stored only when no card at all is stored, so deleting some cards never
		// restores them, but deleting every card brings all ten back on the next creation.
		if (cards.size() == 0) {
			for (int type : DEFAULT_CARD_TYPES) {
				// Every card but the clock starts with its title shown.
				CardManager.getInstance().addCategory(this, type, null, type != 19);
			}
		}

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		rootView = new FrameLayout(this) {
			/** Back closes one layer of the open item editor, or else the sidebar. */
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
					return super.dispatchKeyEvent(event);
				}
				// Back is consumed on both down and up but acts only on up, so one press makes one
				// step; a false handleBack means the editor had no layer left to close.
				if (event.getAction() == KeyEvent.ACTION_UP && (editView == null || !editView.handleBack())) {
					closeSidebar(0);
				}
				return true;
			}
		};
		scrollView = new ScrollView(this);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		cardList = new LinearLayout(this);
		cardList.setOrientation(LinearLayout.VERTICAL);
		TextView editButton = new TextView(this);
		editButton.setId(R.id.edit_mode);
		editButton.setText(R.string.edit_category);
		applyTextStyle(this, editButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the shared edit-mode flag; closeSidebar always sets it back to false.
				SidebarManager.getInstance().setEditMode(!SidebarManager.getInstance().isEditMode());
			}
		});
		column.addView(editButton);
		column.addView(cardList);
		scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new CardListAdapter(this, cardList);

		// Width is four item widths and height is the full screen. FLAG_NOT_TOUCH_MODAL lets
		// touches outside the panel reach the apps behind it, and TYPE_APPLICATION_OVERLAY needs
		// the draw-over-apps permission.
		windowParams = new WindowManager.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.category_item_width) * 4,
				ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		windowParams.gravity = Gravity.RIGHT | Gravity.TOP;

		// Runs last, after the views exist, because the receivers can touch the cards.
		registerReceivers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A torch request never shows the sidebar. Any other start shows it, including the null
		// intent that a START_STICKY restart delivers.
		if (intent != null && ACTION_TOGGLE_TORCH.equals(intent.getAction())) {
			toggleTorch();
			return START_STICKY;
		}
		// setSidebarShown ignores repeats, so repeated starts never add the window twice.
		setSidebarShown(true);
		return START_STICKY;
	}

	/**
	 * Registers two receivers: one for the system states the quick-setting tiles reflect, and one
	 * for package add and remove. onDestroy must unregister both.
	 */
	private void registerReceivers() {
		quickSettingsReceiver = new QuickSettingsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction("android.intent.action.SYNC_STATE_CHANGED");
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(quickSettingsReceiver, filter);

		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Package broadcasts carry a package: URI, so the package name is its
				// scheme-specific part.
				String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
				Logger.info("sb", "package changed action:" + intent.getAction() + " pkg:" + pkg);
				// state 1: package removed, state 2: package added. An update removes the package
				// with EXTRA_REPLACING, then adds it: only the addition counts.
				if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
						&& Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					return;
				}
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					// For example, uninstalling a player reports state 1, and every type-20 card,
					// cast to MusicWidget, then gets onAppRemoved with that package.
					SidebarDataManager.getInstance(context).notifyChange(pkg, 1);
					for (Object card : CardManager.getInstance().getCardsByType(20)) {
						((MusicWidget) card).onAppRemoved(pkg);
					}
				} else {
					// Any other action reaching here is ACTION_PACKAGE_ADDED, including the add
					// half of an update.
					SidebarDataManager.getInstance(context).notifyChange(pkg, 2);
				}
			}
		};
		IntentFilter pkgFilter = new IntentFilter();
		pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		pkgFilter.addDataScheme("package");
		registerReceiver(packageReceiver, pkgFilter);
	}

	@Override
	public void onDestroy() {
		Logger.debug("sb", "SidebarService onDestroy");
		// Takes the window off only if it is shown.
		setSidebarShown(false);
		unregisterReceiver(quickSettingsReceiver);
		unregisterReceiver(packageReceiver);
		AlarmWatcher.getInstance(this).unregisterListeners(getApplicationContext());
		CardManager.getInstance().destroy();
		SystemStatus.getInstance(this).unregister();
		MusicUtils.getInstance(this).unregister();
		// With true, a lit torch is switched off before its callback is released.
		shutdownTorch(true);
		SidebarManager.getInstance().attach(null);
		super.onDestroy();
	}

	/**
	 * Turns a percentage (0 to 100) into a view alpha (0 to 255).
	 */
	public static int toAlpha(int percent) {
		// Integer division truncates: 50 gives 12750 / 100 = 127, and 100 gives 255.
		return percent * 255 / 100;
	}

	/**
	 * The sidebar's header text style: its title colour.
	 */
	public static void applyTextStyle(Context context, TextView view) {
		view.setTextColor(context.getResources().getColor(R.color.menu_category_color));
	}

	/**
	 * Called by the item editor once a card's items or its enabled state have changed: the card's
	 * frame is bound again, so the sidebar shows the card as edited.
	 */
	public void saveCategory(CardItem card) {
		Logger.debug("sb", "saveCategory type:" + card.type + " items:" + card.getItems().size());
		// Nothing is stored here. A card with no frame laid out (itemView null) is skipped.
		if (card.itemView != null) {
			card.itemView.bindCard(card);
		}
	}

	public boolean isSidebarShown() {
		return sidebarShown;
	}

	/**
	 * Adds the sidebar window to the screen or takes it off.
	 */
	public void setSidebarShown(boolean shown) {
		// Repeated calls do nothing, so SidebarManager hears only real changes.
		if (shown == sidebarShown) {
			return;
		}
		sidebarShown = shown;
		if (shown) {
			windowManager.addView(rootView, windowParams);
		} else {
			windowManager.removeView(rootView);
		}
		SidebarManager.getInstance().onSidebarShown(shown);
	}

	/**
	 * Closes the sidebar: the item editor goes, edit mode ends, the window is taken off.
	 * reason is only logged.
	 */
	public void closeSidebar(int reason) {
		Logger.debug("sb", "closeSidebar reason:" + reason);
		// The editor goes and edit mode ends before the window is removed, so the next show starts
		// on the plain card list.
		closeItemPicker();
		SidebarManager.getInstance().setEditMode(false);
		setSidebarShown(false);
	}

	/**
	 * Opens the item editor over the card list for card.
	 */
	void openItemPicker(CardItem card) {
		// addEditView first removes any editor that is already open.
		addEditView();
		editView.bindCategory(card);
		editView.show();
	}

	/**
	 * Opens the name editor of the item editor for card.
	 */
	void showNameEditor(CardItem card) {
		addEditView();
		// Unlike openItemPicker, bindCategory is not called here; only category is set before the
		// name editor opens.
		editView.category = card;
		editView.showNameEditor(card);
	}

	/**
	 * Puts a new item editor over the card list, in place of any open one.
	 */
	private void addEditView() {
		closeItemPicker();
		// rootView is passed only for layout params (attach false); the addView below puts the
		// editor above the scroll view.
		editView = (EditCategoryView) LayoutInflater.from(this).inflate(R.layout.edit_category_view, rootView, false);
		rootView.addView(editView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Called after the editor is attached to rootView.
		editView.initViews(this);
	}

	/**
	 * Lists the media-button receivers over the card list; the chosen one becomes the music card's
	 * player.
	 */
	void showPlayerChooser(final MusicWidget card) {
		// The list is kept in no field, so only its own item click removes it from rootView.
		closeItemPicker();
		final MediaButtonAdapter players = new MediaButtonAdapter(this, card);
		final ListView list = new ListView(this);
		list.setBackgroundColor(getResources().getColor(R.color.cover_bg_color));
		list.setAdapter(players);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rootView.removeView(list);
				// The package of the chosen entry's activity becomes the player.
				card.onMusicPlayerChanged(players.getInfo(position).activityInfo.packageName);
			}
		});
		rootView.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Brings card into view in the card list.
	 */
	void showCard(CardItem card) {
		// Does nothing for a card whose frame is not laid out.
		if (card.itemView != null) {
			scrollView.scrollTo(0, card.itemView.getTop());
		}
	}

	void closeItemPicker() {
		if (editView != null) {
			rootView.removeView(editView);
			editView = null;
		}
	}

	/**
	 * The sidebar window's own brightness, -1 to follow the system.
	 */
	void setBrightness(float brightness) {
		// Values from 0 to 1 override the screen brightness while the panel shows. When the panel
		// is hidden the value is only stored, and the next addView applies it.
		windowParams.screenBrightness = brightness;
		if (sidebarShown) {
			windowManager.updateViewLayout(rootView, windowParams);
		}
	}

	/**
	 * A torch request: the flash camera is looked up on first use, then TorchToggleTask flips the
	 * torch off the UI thread.
	 */
	void toggleTorch() {
		// The Torch is built once and reused. Without a flash it is released at once, so each
		// later request tries the lookup again.
		if (torch == null) {
			torch = new Torch(this);
			if (torch.cameraId == null) {
				Logger.error("sb", "No camera with a flash");
				shutdownTorch(false);
				return;
			}
			// torchSource is published under the lock, and signalAll wakes every thread waiting on
			// torchReady.
			torchLock.lock();
			try {
				torchSource = torch.cameraId;
				torchReady.signalAll();
			} finally {
				torchLock.unlock();
			}
		}
		// Runs on every request, whether or not the Torch was just built.
		new TorchToggleTask(this).execute();
	}

	boolean hasForegroundFeature(int feature) {
		// For example, with foregroundFeatures 4, feature 4 gives true and feature 1 gives false.
		return (foregroundFeatures & feature) != 0;
	}

	/**
	 * Keeps the service in the foreground for feature, with an ongoing notification whose tap
	 * sends the torch request again.
	 */
	void startForegroundFeature(int feature) {
		Notification.Builder builder;
		// Notification channels exist only from Android O, so older versions build the
		// notification without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("torch",
					getString(R.string.torch_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "torch");
		} else {
			builder = new Notification.Builder(this);
		}
		// Tapping the notification sends ACTION_TOGGLE_TORCH back through onStartCommand, which
		// toggles the torch without showing the sidebar. Recent Android versions require
		// FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
		Intent request = new Intent(this, SidebarService.class).setAction(ACTION_TOGGLE_TORCH);
		Notification notification = builder.setSmallIcon(R.drawable.sym_def_app_icon)
				.setContentTitle(getString(R.string.torch_on))
				.setContentText(getString(R.string.torch_tap_off))
				.setContentIntent(PendingIntent.getService(this, 0, request, PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(true)
				.build();
		// feature also serves as the notification id, which startForeground requires to be
		// non-zero.
		startForeground(feature, notification);
		foregroundFeatures |= feature;
	}

	/**
	 * The torch is off: its feature leaves the foreground, and the service with it when no other
	 * feature needs it.
	 */
	void stopTorchService() {
		// Clears only bit 4. For example, features 5 (4|1) leave 1, and the service stays in the
		// foreground; at 0, stopForeground(true) also removes the notification.
		foregroundFeatures &= ~4;
		if (foregroundFeatures == 0) {
			stopForeground(true);
		}
	}

	/**
	 * Releases the torch; with turnOff the flash is switched off first.
	 */
	void shutdownTorch(boolean turnOff) {
		// Does nothing when no torch has been built or it has already been released.
		if (torch == null) {
			return;
		}
		if (turnOff && torch.isOn()) {
			torch.setOn(false);
		}
		torch.release();
		torch = null;
		// torchSource is cleared under the lock, so readers holding torchLock see null once the
		// camera is released.
		torchLock.lock();
		try {
			torchSource = null;
		} finally {
			torchLock.unlock();
		}
	}
}
