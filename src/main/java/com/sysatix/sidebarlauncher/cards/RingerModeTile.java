/*
 * Tile that cycles the phone's ringer mode through AudioManager and shows an icon for the current
 * mode; the card refresh after each click repaints that icon.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.CardManager;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.util.IntentUtils;

public class RingerModeTile extends ToggleTile {

	public RingerModeTile(Context context) {
		super(context);
	}

	@Override
	public void applyBackground() {
		if (itemView != null) {
			super.applyBackground();
			itemView.setImageResource(getRingerIcon(context));
		}
	}

	@Override
	public int performClick() {
		toggleRingerMode();
		CardManager.getInstance(context).refreshCard(this);
		return 0;
	}

	@Override
	public int openSettings() {
		if (IntentUtils.canOpen(context, new Intent(),
				Settings.ACTION_SOUND_SETTINGS)) {
			return 2;
		}
		return -1;
	}

	private int getRingerIcon(Context context) {
		int iconId = 0;
		switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
		// Any unlisted mode, as well as normal, shows the normal icon, so iconId never stays 0.
		default:
		case AudioManager.RINGER_MODE_NORMAL:
			iconId = R.drawable.ic_ringer_normal;
			break;
		case AudioManager.RINGER_MODE_SILENT:
			iconId = R.drawable.ic_ringer_silent;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			iconId = R.drawable.ic_ringer_vibrate;
			break;
		}
		return iconId;
	}

	private void toggleRingerMode() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With vibrate available, the cycle is silent, normal, vibrate, then back to silent.
		// Without it, normal and silent swap, and a vibrate mode has no case here and is left as
		// it is.
		if (IntentUtils.hasVibrateMode(context)) {
			switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			}
		} else {
			switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			}
		}
	}
}
