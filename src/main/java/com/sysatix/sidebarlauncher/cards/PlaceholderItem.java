/*
 * Minimal LauncherItem that supplies the launcher item layout for MusicWidget to host its own
 * views; it has no settings (openSettings returns -1), ignores removal and reports 0 for a click.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;

import com.sysatix.sidebarlauncher.R;

public class PlaceholderItem extends LauncherItem {
    public PlaceholderItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.launcher_item_layout;
    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
    }

    @Override
    public void removeItem() {
    }

    @Override
    public int performClick() {
        return 0;
    }
}
