/*
 * Sidebar card that shows the current track's album art and title and offers previous, play/pause,
 * next and open buttons for one chosen music player package. inflateCard prepares the card and
 * subscribes to MusicUtils, addItem binds the views from the placeholder item, and refreshColors
 * then redraws cached track info, schedules a play-state check and registers the broadcast
 * receiver. The receiver and PlayStateCheckTask feed updateTrackInfo and updatePlayIcon, which
 * need addItem to have run first. onMusicPlayerChanged stores a new package in AppIconCache and
 * re-registers the receiver, and unregister releases the receiver and the SidebarApp registration.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.CardHost;
import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.MusicUtils;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.widget.ItemView;

import java.util.HashMap;
import java.util.Map;

public class MusicWidget extends CardItem implements View.OnClickListener, CardHost {
    /**
     * Pixel size used as the square bounds of the player icon drawn beside the title; set in
     * inflateCard.
     */
    private int albumArtSize;
    private View rootView;
    private ImageView albumArtView;
    private TextView titleView;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private ImageView openButton;
    public PlaceholderItem item;
    /**
     * Package of the chosen player; null or empty means none is chosen, which keeps the receiver
     * unregistered and turns every button into the open button.
     */
    public String musicPlayerPackage;
    /**
     * Guards registerReceiver and unregisterReceiver so each happens once per pairing;
     * unregistering a receiver that is not registered throws.
     */
    private boolean receiverRegistered = false;
    public BroadcastReceiver musicReceiver = new MusicBroadcastReceiver(this);
    /**
     * Last art and title given to updateTrackInfo, kept so refreshColors and refreshTheme can
     * redraw them.
     */
    private Bitmap albumArt;
    private String trackTitle;

    public MusicWidget(Context context) {
        super(context);
        SidebarApp.register(this);
        titleHeight = 0;
    }

    /**
     * Falls back to the card's subtitle as the package only when no player is set yet, then starts
     * listening for its broadcasts.
     */
    public void ensurePlayerSelected() {
        if (musicPlayerPackage == null) {
            musicPlayerPackage = subtitle;
            registerReceiverIfNeed();
        }
    }

    @Override
    public void addItem(LauncherItem item) {
        // The item must be a PlaceholderItem; any other LauncherItem fails this cast.
        this.item = (PlaceholderItem) item;
        ItemView itemView = item.getItemView();
        itemView.setItem(this.item);
        rootView = itemView.findViewById(R.id.music_widget);
        rootView.setOnClickListener(new EmptyClickListener(this));
        albumArtView = (ImageView) itemView.findViewById(R.id.cover);
        albumArtView.setOnClickListener(new MusicPlayerClickListener(this));
        titleView = (TextView) itemView.findViewById(R.id.desc);
        prevButton = (ImageView) itemView.findViewById(R.id.prevTrack);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) itemView.findViewById(R.id.nextTrack);
        nextButton.setOnClickListener(this);
        playPauseButton = (ImageView) itemView.findViewById(R.id.playPause);
        playPauseButton.setOnClickListener(this);
        openButton = (ImageView) itemView.findViewById(R.id.open);
        openButton.setOnClickListener(this);
        // Added at full width and at cardHeight; refreshColors then fills in art, title and play
        // state.
        itemsContainer.addView((View) itemView, LayoutParams.MATCH_PARENT, cardHeight);
        refreshColors();
    }

    private void applyThemeColors() {
        Resources r = context.getResources();
        prevButton.setImageDrawable(r.getDrawable(R.drawable.ic_music_previous));
        // Resets the play/pause button to the play icon whatever the current playback state.
        playPauseButton.setImageDrawable(r.getDrawable(R.drawable.ic_music_play));
        nextButton.setImageDrawable(r.getDrawable(R.drawable.ic_music_next));
        openButton.setImageDrawable(r.getDrawable(R.drawable.ic_music_player));
        titleView.setTextColor(r.getColor(R.color.circle_bg));
        rootView.setBackgroundColor(r.getColor(R.color.desc_bg));
    }

    public void updateTrackIcon() {
        Drawable d = null;
        try {
            if (!TextUtils.isEmpty(musicPlayerPackage)) {
                d = context.getPackageManager().getApplicationIcon(musicPlayerPackage);
            }
            Logger.info("mwm", "updateTrackInfo d:"+d);
            if (d != null) {
                // Copies the icon through its constant state so setting bounds here does not
                // change the icon drawn elsewhere from the same shared state.
                d = d.getConstantState().newDrawable();
                d.setBounds(0, 0, albumArtSize, albumArtSize);
                titleView.setCompoundDrawables(d, null, null, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.info("mwm", "updateTrackInfo pkg not found");
        }
        // Without a package, or when the package is not installed, the player logo is shown at its
        // intrinsic size.
        if (d == null) {
            d = context.getResources().getDrawable(R.drawable.tile_music_player_logo);
            titleView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    public void updateTrackInfo(Bitmap bi, String title) {
        // Does nothing before addItem has bound the views, and the cache below is then not updated
        // either.
        if (albumArtView != null) {
            if (bi != null) {
                albumArtView.setImageBitmap(bi);
            } else {
                albumArtView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.default_artwork));
            }
            Logger.info("mwm", "updateTrackInfo mMusicPlayer:" + musicPlayerPackage);
            updateTrackIcon();
            if (TextUtils.isEmpty(title)) {
                titleView.setText(R.string.music_title);
            } else {
                titleView.setText(title);
            }
            albumArt = bi;
            trackTitle = title;
        }
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.card_music_widget;
    }

    @Override
    public void inflateCard() {
        super.inflateCard();
        albumArtSize = context.getResources().getDimensionPixelSize(R.dimen.card_widget_underline_paddingleft);
        setActionVisibility(View.GONE);
        setHeaderVisibility(View.GONE);
        MusicUtils.getInstance(context).addListener(context, this);
        refreshTheme();
    }

    private void registerReceiverIfNeed() {
        // Registers nothing until a player is chosen. Actions are built from the package, so
        // "com.example.player" listens for "com.example.player.metachanged" and three siblings;
        // two package prefixes add vendor actions, and the com.android.music actions are always
        // added.
        if (!receiverRegistered && !TextUtils.isEmpty(musicPlayerPackage)) {
            Logger.info("mwm", "registerReceiverIfNeed mMusicPlayer:" + musicPlayerPackage);
            IntentFilter iFilter = new IntentFilter();
            if (!TextUtils.isEmpty(musicPlayerPackage)) {
                iFilter.addAction(musicPlayerPackage + ".metachanged");
                iFilter.addAction(musicPlayerPackage + ".playstatechanged");
                iFilter.addAction(musicPlayerPackage + ".playbackcomplete");
                iFilter.addAction(musicPlayerPackage + ".queuechanged");
                if (musicPlayerPackage.startsWith("com.sony")) {
                    iFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
                    iFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
                    iFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
                } else if (musicPlayerPackage.startsWith("com.ting.mp3")) {
                    iFilter.addAction("com.ting.mp3.playinfo_changed");
                    iFilter.addAction("com.ting.mp3.playing_state_changed");
                }
            }
            iFilter.addAction("com.android.music.metachanged");
            iFilter.addAction("com.android.music.playstatechanged");
            iFilter.addAction("com.android.music.playbackcomplete");
            iFilter.addAction("com.android.music.queuechanged");
            context.registerReceiver(musicReceiver, iFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onClick(View v) {
        // While the sidebar is busy any button only toggles expansion and no click is logged.
        if (SidebarManager.getInstance().isBusy()) {
            toggleExpand();
            return;
        }
        logClick();
        // With no player chosen every button acts as the open button, so the media branches below
        // always have a package to target.
        if (TextUtils.isEmpty(musicPlayerPackage)) {
            v = openButton;
        }
        Context cxt = v.getContext();
        long now = SystemClock.uptimeMillis();
        Logger.info("mwm", "music widget click player:" + musicPlayerPackage);
        if (v == nextButton) {
            final String action = Intent.ACTION_MEDIA_BUTTON;
            // Before KitKat the key press goes out as an ordered ACTION_MEDIA_BUTTON broadcast
            // limited to the player package, down then up; later releases send it through
            // AudioManager, with the up event stamped one millisecond after the down.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(action, null);
                KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                intent.setPackage(musicPlayerPackage);
                cxt.sendOrderedBroadcast(intent, null);

                intent = new Intent(action, null);
                key = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                intent.setPackage(musicPlayerPackage);
                cxt.sendOrderedBroadcast(intent, null);
            } else {
                AudioManager am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
                KeyEvent keydown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                am.dispatchMediaKeyEvent(keydown);
                KeyEvent keyup = new KeyEvent(now+1, now+1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                am.dispatchMediaKeyEvent(keyup);
            }
        } else if (v == prevButton){
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                intent.setPackage(musicPlayerPackage);
                cxt.sendOrderedBroadcast(intent, null);

                intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                key = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                intent.setPackage(musicPlayerPackage);
                cxt.sendOrderedBroadcast(intent, null);
            } else {
                AudioManager am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
                KeyEvent keydown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                am.dispatchMediaKeyEvent(keydown);
                KeyEvent keyup = new KeyEvent(now+1, now+1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                am.dispatchMediaKeyEvent(keyup);
            }
        } else if (v == playPauseButton) {
            AudioManager am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
            // Play/pause picks its path from IntentUtils.supportsMediaKeyDispatch rather than the
            // SDK level, and in the broadcast path the up event gets a freshly read time.
            if (!IntentUtils.supportsMediaKeyDispatch()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                intent.setPackage(musicPlayerPackage);
                cxt.sendOrderedBroadcast(intent, null);

                now = SystemClock.uptimeMillis();
                intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                intent.setPackage(musicPlayerPackage);
                key = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, key);
                cxt.sendOrderedBroadcast(intent, null);
            } else {
                KeyEvent keydown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                am.dispatchMediaKeyEvent(keydown);
                KeyEvent keyup = new KeyEvent(now+1, now+1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                am.dispatchMediaKeyEvent(keyup);
            }
        } else if (v == openButton) {
            // The open button asks the sidebar to focus this card.
            SidebarManager.getInstance().requestFocus(this);
        }
    }

    @Override
    public void refreshColors() {
        // Does nothing until addItem has set rootView.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            updateTrackInfo(albumArt, trackTitle);
            schedulePlayStateCheck();
            registerReceiverIfNeed();
        }
    }

    @Override
    public String getDefaultTitle() {
        return context.getString(R.string.button_music_player);
    }

    @Override
    protected void onActionClick(View v) {
    }

    @Override
    public int getCardHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.shadow_top_height);
    }

    @Override
    public boolean isWidget() {
        return true;
    }

    @Override
    public void registerCard() {
        SidebarManager.getInstance().requestFocus(this);
    }

    @Override
    public void unregister() {
        // The receiver is unregistered only while registered, so a second call skips it.
        super.unregister();
        SidebarApp.unregister(this);
        if (receiverRegistered) {
            context.unregisterReceiver(musicReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public void onMusicPlayerChanged(String pkg) {
        // updateRow's result is a row count; only when it is above 0 does the widget switch
        // player, re-register and reset the display. A null pkg, as sent by onAppRemoved, leaves
        // the receiver unregistered.
        int ret = AppIconCache.getInstance(context).updateRow(rowId, pkg);
        Logger.info("mwm", "onMusicPlayerChanged row:" + ret);
        if (ret > 0) {
            musicPlayerPackage = pkg;
            if (receiverRegistered) {
                context.unregisterReceiver(musicReceiver);
                receiverRegistered = false;
            }
            registerReceiverIfNeed();
            // Null art and title show the default artwork and default title until the new player
            // broadcasts.
            updateTrackInfo(null, null);
            Map<String, String> map = new HashMap<String, String>();
            // Dots become underscores for the event parameter, so "com.example.player" is logged
            // as "com_example_player", and no player as "null".
            map.put("type", musicPlayerPackage==null?"null":musicPlayerPackage.replace(".", "_"));
            EventTracker.logEventWithParams(context, "music_player", map);
        }
    }

    public void launchMusicPlayer() {
        logClick();
        if (TextUtils.isEmpty(musicPlayerPackage)) {
            // Without a chosen player the tap asks the sidebar to focus this card instead.
            SidebarManager.getInstance().requestFocus(this);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launch activity;
                // the resulting exception, like any failed start, is caught and shows the
                // no-player toast. The sidebar is closed only after a successful start.
                Intent intent = pm.getLaunchIntentForPackage(musicPlayerPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                SidebarManager.getInstance().setOpen(false);
            } catch (Exception e) {
                SidebarManager.getInstance().showToast(R.string.no_available_music_player);
            }
        }
    }

    void updatePlayIcon(boolean playing) {
        playPauseButton.setImageResource(playing
                    ? R.drawable.ic_music_pause
                    : R.drawable.ic_music_play);
    }

    final void schedulePlayStateCheck() {
        // Posts on playPauseButton, so addItem must have run; after 300 ms the task polls
        // MusicUtils and sets the icon from the actual playback state.
        playPauseButton.postDelayed(new PlayStateCheckTask(this), 300);
    }

    public void onAppRemoved(String pkgName) {
        Logger.info("mwm", "onAppRemoved pkg:" + pkgName);
        // Only the removal of the current player clears the selection, through
        // onMusicPlayerChanged(null).
        if (!TextUtils.isEmpty(musicPlayerPackage)
                && pkgName.equals(musicPlayerPackage)) {
            onMusicPlayerChanged(null);
        }
    }

    @Override
    public String getTypeName() {
        return AppIconCache.CARD_TYPE_NAMES[4];
    }

    @Override
    public void refreshTheme() {
        // Hidden cards skip the theme refresh; visible ones redraw the cached track info before
        // reapplying theme colors.
        if (!isVisible()) return;
        super.refreshTheme();
        updateTrackInfo(albumArt, trackTitle);
        applyThemeColors();
    }
}
