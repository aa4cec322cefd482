/*
 * Runnable that schedulePlayStateCheck posts with a 300 ms delay; it asks MusicUtils whether music
 * is active and sets the widget's play/pause icon to match.
 */
package com.sysatix.sidebarlauncher.cards;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.MusicUtils;

class PlayStateCheckTask implements Runnable {
    final MusicWidget musicWidget;

    PlayStateCheckTask(MusicWidget musicWidget) {
        this.musicWidget = musicWidget;
    }

    @Override
    public void run() {
        boolean playing = MusicUtils.getInstance(musicWidget.context).isMusicActive();
        Logger.debug("mwm", "onPlayStateChanged isMusicActive:" + playing);
        musicWidget.updatePlayIcon(playing);
    }
}
