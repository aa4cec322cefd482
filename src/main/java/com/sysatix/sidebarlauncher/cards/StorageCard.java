package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.text.format.Formatter;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SystemStatus;

/**
 * A tile that only reports free external storage as a toast. It has no settings screen.
 */
public class StorageCard extends ToggleTile {

    public StorageCard(Context context) {
        super(context);
    }

    @Override
    public int performClick() {
        long availableSD = SystemStatus.getAvailableExternalStorage(context);
        String freeSpace;
        // A negative size from SystemStatus means external storage is unavailable.
        if (availableSD < 0) {
        	freeSpace = context.getString(R.string.ss_external_storage_unavailable);
        } else {
        	freeSpace = context.getString(R.string.ss_external_storage_available) +
        			Formatter.formatFileSize(context, availableSD);
        }
        SidebarManager.getInstance().showToast(freeSpace);
        // Returns 2 whether or not storage is available.
        return 2;
    }

    @Override
    public int openSettings() {
    	return -1;
    }
    
	@Override
	public void applyBackground() {
		super.applyBackground();
		itemView.setImageResource(R.drawable.mag_op_storage);
	}
}
