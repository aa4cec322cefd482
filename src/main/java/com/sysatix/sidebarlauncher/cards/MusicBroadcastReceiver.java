/*
 * Turns music-player broadcasts into updates of a MusicWidget. Each intent with a non-empty action
 * is read for a playing flag, a track title and a track id, trying several extra names used by
 * different players in a fixed order. The id leads to album art, first from the track's own
 * albumart URI and then from its album through MediaStore and MusicUtils. The result goes to the
 * widget's updateTrackInfo, and the play icon is set from the flag or, without one, from a delayed
 * check.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.MusicUtils;

import java.io.FileDescriptor;

class MusicBroadcastReceiver extends BroadcastReceiver {
    /**
     * Of these columns, only ALBUM_ID is read, in the album-art fallback below.
     */
    String[] projection = new String[] {
            "audio._id AS _id", MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.AudioColumns.IS_PODCAST,
            MediaStore.Audio.AudioColumns.BOOKMARK
    };

    final MusicWidget owner;

    MusicBroadcastReceiver(MusicWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            Logger.debug("mwm", "action:" + action);
            updatePlaybackState(context, intent);
        }
    }

    private void updatePlaybackState(Context context, Intent i) {
        boolean isPlaying = false;
        boolean updatePlaying = false;
        Bundle ext = i.getExtras();
        if (ext != null) {
            // "playing" wins over "isplaying"; with neither key, updatePlaying stays false and the
            // icon is corrected later by the delayed check instead.
            if (ext.containsKey("playing")) {
                isPlaying = ext.getBoolean("playing");
                updatePlaying = true;
            } else if (ext.containsKey("isplaying")) {
                isPlaying = ext.getBoolean("isplaying");
                updatePlaying = true;
            }
            Logger.debug("mwm", "playing:" + isPlaying);
        }
        // Title extras are tried in order "track", "TRACK_NAME", "notify_audioname"; a null or
        // empty result makes the widget show its default title.
        String title = i.getStringExtra("track");
        if (TextUtils.isEmpty(title)) {
            title = i.getStringExtra("TRACK_NAME");
        }
        if (TextUtils.isEmpty(title)) {
            title = i.getStringExtra("notify_audioname");
        }
        Logger.debug("mwm", "updatePlaying:" + updatePlaying);
        if (updatePlaying) {
            owner.updatePlayIcon(isPlaying);
        } else {
            owner.schedulePlayStateCheck();
        }
        String id = null;
        try {
            Object id_obj = i.getExtra("id");
            if (id_obj == null) {
                id_obj = i.getExtra("TRACK_ID");
            }
            if (id_obj == null) {
                id_obj = i.getExtra("notify_id");
            }
            Logger.debug("mwm", "id obj:" + id_obj);
            // The type of the first non-null id extra decides whether all three keys are read as
            // long or int. A Long 42 under "id" gives "42"; an id of -1 counts as absent, and an
            // id of any other type, such as a String, leaves id null.
            if (id_obj instanceof Long) {
                long lid = i.getLongExtra("id", -1);
                if (lid == -1) {
                    lid = i.getLongExtra("TRACK_ID", -1);
                }
                if (lid == -1) {
                    lid = i.getLongExtra("notify_id", -1);
                }
                if (lid != -1) {
                    id = String.valueOf(lid);
                }
            } else if (id_obj instanceof Integer) {
                int iid = i.getIntExtra("id", -1);
                if (iid == -1) {
                    iid = i.getIntExtra("TRACK_ID", -1);
                }
                if (iid == -1) {
                    iid = i.getIntExtra("notify_id", -1);
                }
                if (iid != -1) {
                    id = String.valueOf(iid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("mwm", "id:" + id);
        Bitmap bi = null;
        if (id != null) {
            try {
                // Opens the track's albumart entry; a failure to open or decode is caught, leaving
                // bi null for the album fallback.
                Uri uri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                Logger.debug("mwm", "pfd:" + pfd);
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    Logger.debug("mwm", "fd:" + fd);
                    bi = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                    Logger.debug("mwm", "b:" + bi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bi == null) {
                // Fall back to the album art of the track's album
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Audio.Media._ID + "=" + id, null, null);
                Logger.debug("mwm", "cursor:" + (cursor == null ? "null" : cursor.getCount()));
                if (cursor != null && cursor.moveToFirst()) {
                    long albumId = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    // Album art is loaded as a square at the widget's card height.
                    if (albumId >= 0) {
                        bi = MusicUtils.loadAlbumArt(owner.context, albumId, owner.cardHeight,
                                owner.cardHeight);
                    }
                    Logger.debug("mwm", "albumId:" + albumId + " bi:" + bi);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // handleMediaExtras runs for every broadcast, even when no id was found; bi may still be
        // null here, which makes the widget show default artwork.
        MusicUtils.handleMediaExtras(i.getExtras());
        owner.updateTrackInfo(bi, title);
    }
}
