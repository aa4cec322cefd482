/*
 * Toggle tile for the Bluetooth adapter. A tap flips the adapter's enabled state, a long press
 * opens Bluetooth settings, and the icon shows on or off from the adapter's current state.
 */
package com.sysatix.sidebarlauncher.cards;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.ToggleStateManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;

public class BluetoothItem extends ToggleTile {
	public BluetoothItem(Context context) {
		super(context);
	}

	@Override
	public int performClick() {
		// A device without Bluetooth has no default adapter; the tap then returns -1 and changes
		// nothing.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return -1;
		} 

		if (adapter.isEnabled()) {
			adapter.disable();
		} else {
			adapter.enable();
		}
		ToggleStateManager.getInstance(context).refreshItem(this);
		// 0 keeps the sidebar open after the toggle.
		return 0;
	}

	@Override
	public int openSettings() {
		if (IntentUtils.startAction(context, new Intent(), android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)) {
			return 2;
		}
		return -1;
	}

	@Override
	public void applyBackground() {
		// Returns early while the view has not been inflated yet.
		if (itemView == null) {
			return;
		}
		super.applyBackground();
		BluetoothAdapter adapt = BluetoothAdapter.getDefaultAdapter();
		// A missing adapter is drawn with the off icon.
		itemView.setImageResource(adapt != null && adapt.isEnabled() ? R.drawable.custom_icon_bluetooth_on
				: R.drawable.custom_icon_bluetooth_off);
	}
}
