/*
 * A card that hosts one AlarmCard item laid out as a clock showing the current time, the date and
 * the next system alarm, with each part opening a different screen when tapped. addItem finds
 * those views inside the item's view. Until it runs, the refresh methods return early because
 * their views are still null. The card is neither dismissible nor expandable, and registering it
 * opens the date settings.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.AlarmWatcher;
import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.widget.ItemView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeCard extends CardItem {

    private TextView amPmView, timeView, dateView, alarmView;
    /**
     * The hosted alarm item. The click listeners set its useDateSettings flag before clicking it.
     */
    public AlarmCard item;

    public DateTimeCard(Context context) {
        super(context);
        // No title strip; inflateCard also hides the header and the action.
        titleHeight = 0;
    }

    @Override
    public void addItem(LauncherItem item) {
        // The cast throws ClassCastException for any item that is not an AlarmCard.
        this.item = (AlarmCard) item;
        ItemView itemView = item.getItemView();
        itemView.setItem(this.item);
        timeView = (TextView) itemView.findViewById(R.id.wsl_clock_time);
        amPmView = (TextView) itemView.findViewById(R.id.wsl_clock_ampm);
        dateView = (TextView) itemView.findViewById(R.id.date);
        alarmView = (TextView) itemView.findViewById(R.id.alarm);
        // The time and AM/PM views share one listener that opens date settings; the alarm text
        // opens a clock app and the date text opens the calendar.
        AlarmTimeClickListener listener = new AlarmTimeClickListener(this);
        timeView.setOnClickListener(listener);
        amPmView.setOnClickListener(listener);
        alarmView.setOnClickListener(new AlarmClickListener(this));
        dateView.setOnClickListener(new CalendarClickListener(this));
        // Added at full width and cardHeight; the views are then filled immediately instead of
        // waiting for a later refresh.
        itemsContainer.addView((View) itemView, ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
        updateAlarm();
        refreshColors();
        updateDate();
    }

    /**
     * Sets the time text rather than colours. With the 24-hour setting it uses HH:mm at size 47
     * and hides AM/PM; otherwise it uses h:mm at size 43 and shows a separate AM/PM marker. For
     * example, at 14:05 the 24-hour form shows "14:05", while the 12-hour form shows "2:05" and
     * "PM". Locale.US fixes the digits and the AM/PM text.
     */
    public void refreshColors() {
        if (timeView == null) {
            return;
        }
        if (DateFormat.is24HourFormat(context)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            String currentTimeString = sdf.format(new Date());
            timeView.setText(currentTimeString);
            timeView.setTextSize(47F);
            amPmView.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.US);
            String currentTimeString = sdf.format(new Date());
            sdf = new SimpleDateFormat("a", Locale.US);
            sdf.format(new Date());
            amPmView.setText(sdf.format(new Date()));
            timeView.setText(currentTimeString);
            timeView.setTextSize(43F);
            amPmView.setVisibility(View.VISIBLE);
        }
    }

    public void updateDate() {
        if (dateView != null) {
            // Follows the system 12/24-hour setting, and shows the weekday and the date with
            // abbreviated names.
            int format = DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
            CharSequence date = DateUtils.formatDateTime(context,
                    System.currentTimeMillis(),
                    format | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            dateView.setText(date);
        }
    }

    public void updateAlarm() {
        if (alarmView != null) {
            // Reads the system setting next_alarm_formatted; when it is null or empty, the alarm
            // view is hidden.
            String nextAlarm = Settings.System.getString(widgetView.getContext().getContentResolver(), "next_alarm_formatted");
            Logger.debug("mwm", "onAlarmChanged nextAlarm:" + nextAlarm);
            if (TextUtils.isEmpty(nextAlarm)) {
                alarmView.setVisibility(View.GONE);
            } else {
                alarmView.setVisibility(View.VISIBLE);
                alarmView.setText(nextAlarm);
            }
        }
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.launcher_card_time;
    }

    @Override
    public void inflateCard() {
        super.inflateCard();
        setHeaderVisibility(View.GONE);
        setActionVisibility(View.GONE);
        // Passes this card to AlarmWatcher after the base class has inflated the card view.
        AlarmWatcher.getInstance(context).updateAlarm(context, this);
        refreshTheme();
    }

    @Override
    public String getDefaultTitle() {
        return context.getString(R.string.launcher_title_datetime);
    }

    @Override
    public int getItemWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.launcher_clock_size);
    }

    @Override
    protected void onActionClick(View v) {
        // Nothing to do here
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public void registerCard() {
        // The sidebar is hidden only if the start did not throw; on failure a toast shows and the
        // sidebar stays open.
        Intent it = new Intent(Settings.ACTION_DATE_SETTINGS);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            SidebarManager.getInstance().showToast(R.string.action_launcher_failed);
            return;
        }
        SidebarManager.getInstance().setVisible(false);
    }

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public String getTypeName() {
        return AppIconCache.CARD_TYPE_NAMES[9];
    }

    @Override
    public void refreshTheme() {
        // Nothing can be themed before the card view exists, and the amPmView check below also
        // skips colouring until addItem has found the views.
        if (!hasView()) {
            return;
        }
        super.refreshTheme();

        if (amPmView == null) {
            return;
        }
        Resources res = context.getResources();
        amPmView.setTextColor(res.getColor(R.color.time_view_color));
        timeView.setTextColor(res.getColor(R.color.time_view_color));
        alarmView.setTextColor(res.getColor(R.color.alarm_view_color));
        dateView.setTextColor(res.getColor(R.color.date_view_color_2));
        Drawable cal = res.getDrawable(R.drawable.ic_time_date);
        dateView.setCompoundDrawablesWithIntrinsicBounds(cal, null, null, null);
        Drawable alarm = res.getDrawable(R.drawable.ic_time_display);
        alarmView.setCompoundDrawablesWithIntrinsicBounds(alarm, null, null, null);
    }


}
