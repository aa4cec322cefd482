/*
 * A launcher item whose click opens either the system date settings or a clock app. The choice
 * comes from the public useDateSettings flag, which the date/time card's listeners set just before
 * they trigger a click. The clock path tries the show-alarms intent first, then probes a fixed
 * list of clock activities through PackageManager, and finally falls back to the set-alarm intent.
 * performClick returns 2 once an activity has started and -1 when the final attempt throws.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;
import android.provider.Settings;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

public class AlarmCard extends LauncherItem {

    /**
     * Defaults to true, so a click made without a listener opens date settings. AlarmClickListener
     * sets it false and AlarmTimeClickListener sets it true before each click they trigger.
     */
    public boolean useDateSettings = true;

    public AlarmCard(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.clock_card_item;
    }

    @Override
    public int performClick() {
        boolean success;
        if (!useDateSettings) {
            try {
                // This is the first choice. If no activity handles the action, startActivity
                // throws and the catch block below tries the other paths.
                startActionIntent(AlarmClock.ACTION_SHOW_ALARMS);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                PackageManager pm = context.getPackageManager();
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);

                // Each row holds a label, a package and an activity class; only columns 1 and 2
                // are read.
                String[][] clockArray = new String[][] {
                        new String[] {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                        new String[] {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                        new String[] {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                        new String[] {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                        new String[] {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                };

                String targetPkg = null;
                String targetCls = null;

                success = false;
                // Stops at the first row whose activity PackageManager can resolve. A missing
                // package throws NameNotFoundException, which is logged, and the loop moves on.
                // For example, if only the third row is installed, the first two rows throw and
                // targetPkg/targetCls end up holding the third row.
                for (int i = 0; i < clockArray.length; i++) {
                    targetPkg = clockArray[i][1];
                    targetCls = clockArray[i][2];
                    try {
                        ComponentName cn = new ComponentName(targetPkg, targetCls);
                        pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                        it.setComponent(cn);
                        success = true;
                        Logger.debug("tcm", "pkg:" + targetPkg + " cls:" + targetCls);
                        break;
                    } catch (PackageManager.NameNotFoundException ne) {
                        ne.printStackTrace();
                    }
                }

                try {
                    if (success) {
                        // Replaces the probed intent, so the main action and launcher category set
                        // earlier are not sent; only the explicit class and NEW_TASK are.
                        it = new Intent();
                        it.setClassName(targetPkg, targetCls);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    } else {
                        // No listed clock activity resolved, so the set-alarm action is the last
                        // attempt; if it throws, the catch below shows a toast.
                        startActionIntent(AlarmClock.ACTION_SET_ALARM);
                        success = true;
                        // Set alarm
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    SidebarManager.getInstance().showToast(R.string.action_launcher_failed);
                    success = false;
                }
            }
        } else {
            Intent it = new Intent(Settings.ACTION_DATE_SETTINGS);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(it);
                success = true;
            } catch (Exception e) {
                SidebarManager.getInstance().showToast(R.string.action_launcher_failed);
                success = false;
            }
        }
        return success ? 2 : -1;
    }

    /**
     * Throws when no activity handles the action, and both callers rely on that to move to their
     * fallback.
     */
    private void startActionIntent(String action) {
        Intent it = new Intent(action);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    public void removeItem() {

    }

    @Override
    public int openSettings() {
        return -1;
    }

    @Override
    public void applyBackground() {
        super.applyBackground();
    }
}
