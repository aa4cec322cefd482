/*
 * Process-wide helper built on the application context. addListener makes sure a music card has a
 * player and an item. isMusicActive asks the audio system whether anything is playing.
 * loadAlbumArt reads an album's art from the media store in two passes: the first gets the size,
 * the second decodes at a reduced size, and the result is then scaled to the requested size.
 * unregister clears the instance so the next getInstance builds a new one.
 */
package com.sysatix.sidebarlauncher;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysatix.sidebarlauncher.cards.MusicWidget;
import com.sysatix.sidebarlauncher.cards.PlaceholderItem;
import com.sysatix.sidebarlauncher.util.Logger;

import java.io.FileDescriptor;

/**
 * Music helpers for the music cards: attaches a card's item, reads the play state and loads album
 * art from the media store.
 */
public class MusicUtils {
	private static MusicUtils instance = null;
	/**
	 * Base URI of the media store's album art; an album id is appended for each lookup.
	 */
	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	private final Context context;

	private MusicUtils(Context context) {
		this.context = context;
	}

	public static MusicUtils getInstance(Context context) {
		// The application context is kept so the singleton never holds an activity.
		if (instance == null)
			instance = new MusicUtils(context.getApplicationContext());
		return instance;
	}

	/** The next getInstance starts afresh. */
	public void unregister() {
		// Only the static reference is dropped. A caller that still holds the old instance can
		// keep using it.
		instance = null;
	}

	/**
	 * Takes the stored player for the card, then gives a card without an item its PlaceholderItem.
	 */
	public void addListener(Context context, MusicWidget widget) {
		widget.ensurePlayerSelected();
		// ensurePlayerSelected runs first. The placeholder is added only if the card still has no
		// item after that.
		if (widget.item == null) {
			PlaceholderItem item = new PlaceholderItem(context);
			item.parent = widget;
			widget.addItem(item);
		}
	}

	public boolean isMusicActive() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// True while any app is playing music through the audio system, not just the selected
		// player.
		return am.isMusicActive();
	}

	/**
	 * The album's art scaled to width x height, or null when the album has none.
	 */
	public static Bitmap loadAlbumArt(Context context, long albumId, int width, int height) {
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		ParcelFileDescriptor pfd = null;
		try {
			pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			// When there is no art, openFileDescriptor throws FileNotFoundException, and the catch
			// below returns null.
			if (pfd == null) {
				return null;
			}
			FileDescriptor fd = pfd.getFileDescriptor();
			// The bounds are read first, so a large picture is decoded at a reduced size.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, opts);
			int sample = 1;
			// sample doubles while halving the picture once more still covers the target in both
			// directions. Example: 1000x1000 art for a 200x200 target: 500 >= 200 gives 2, 250 >=
			// 200 gives 4, and 125 < 200 stops at 4. The decode is then 250x250.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
			if (bitmap == null) {
				return null;
			}
			// Always scales to exactly width x height, so the art is stretched when its aspect
			// ratio differs from the target's.
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			Logger.info("mwm", "loadAlbumArt albumId:" + albumId + " " + e);
			return null;
		} finally {
			if (pfd != null) {
				try {
					// Close errors are ignored because the result is already decided.
					pfd.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Logs the extras a player sent with its broadcast.
	 */
	public static void handleMediaExtras(Bundle extras) {
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			// Every key and value is logged under "mwm"; none of them is acted on.
			Logger.debug("mwm", "extra " + key + ":" + extras.get(key));
		}
	}
}
