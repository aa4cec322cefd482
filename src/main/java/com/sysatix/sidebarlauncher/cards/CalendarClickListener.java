/*
 * Click handler for the date text of a DateTimeCard. While the sidebar is expanded it only
 * collapses the card; otherwise it opens the calendar at the current time, hides the sidebar and
 * logs the click.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

class CalendarClickListener implements View.OnClickListener {

    final DateTimeCard owner;

    CalendarClickListener(DateTimeCard owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        SidebarManager mgr = SidebarManager.getInstance();
        if (mgr.isExpanded()) {
            owner.toggleExpand();
        } else {
            try {
                Uri.Builder builder = Uri.parse("content://com.android.calendar").buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, System.currentTimeMillis());
                Intent it = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.context.startActivity(it);
                // Reached only when startActivity did not throw, so after a failure the sidebar
                // stays visible while the toast shows.
                mgr.setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
                mgr.showToast(R.string.action_launcher_failed);
            }
            // Logs the click whether or not the launch succeeded.
            owner.logClick();
        }
    }

}
