/*
 * A toggle tile that lowers the volume by one step per click and returns 0. It shows the system
 * volume UI and allows sound, vibration and ringer-mode changes; it has a fixed icon and no
 * settings.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.media.AudioManager;

import com.sysatix.sidebarlauncher.R;

public class VolumeDownCard extends ToggleTile {

    public VolumeDownCard(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // adjustVolume acts on the stream the system picks as the relevant one.
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
        return 0;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
        itemView.setImageResource(R.drawable.ic_tt_volume_down);
    }


}
