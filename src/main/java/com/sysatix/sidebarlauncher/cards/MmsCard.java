/*
 * A card that shows recent SMS conversations in a ViewPager, one page per conversation of its
 * MmsConversationCard item, along with a status icon and a send icon. inflateCard asks
 * CallSmsLogManager to load SMS logs for this card and wires up the icons. addItem binds the pager
 * to a ConversationPagerAdapter. The header text is visible only while there are no conversations,
 * and onStart reattaches the card, refreshes the pages and scrolls back to the first one.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.CallSmsLogManager;
import com.sysatix.sidebarlauncher.util.Preferences;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.SidebarService;
import com.sysatix.sidebarlauncher.widget.ItemView;

public class MmsCard extends CardItem {

    /**
     * Holds the conversation list and the selected index that the adapter and the click listeners
     * read; it is set in addItem.
     */
    public MmsConversationCard content;
    private ViewPager pager;
    private ConversationPagerAdapter pagerAdapter;
    private ImageView statusIcon, sendIcon;

    public MmsCard(Context context) {
        super(context);
        titleHeight = 0;
    }

    @Override
    public void addItem(LauncherItem item) {
        // content is assigned before the adapter is created and bound, because the adapter's
        // getCount reads content.conversations.
        content = (MmsConversationCard) item;
        ItemView itemView = item.getItemView();
        itemView.setItem(content);
        pager = (ViewPager) itemView.findViewById(R.id.wsl_sms_pager);
        // Lets horizontal swipes reach the pager instead of being taken by the enclosing
        // container.
        pager.setOnTouchListener(new PagerTouchListener(this));
        pagerAdapter = new ConversationPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemsContainer.addView((View) itemView, lp);
        refreshColors();
    }

    @Override
    public void attachToContainer() {
        super.attachToContainer();
        // pager and pagerAdapter are assigned together in addItem, so a non-null pager means the
        // adapter exists as well.
        if (pager != null) {
            pagerAdapter.notifyDataSetChanged();
            refreshColors();
        }
    }

    /**
     * Shows the header (the recent-messages text set in inflateCard) only when there are no pages.
     * It needs addItem to have run first, because pagerAdapter is null until then.
     */
    public void refreshColors() {
        if (pagerAdapter.getCount() == 0) {
            setHeaderVisibility(View.VISIBLE);
        } else {
            setHeaderVisibility(View.GONE);
        }
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.launcher_card_msgs;
    }

    @Override
    public void inflateCard() {
        super.inflateCard();
        setActionVisibility(View.GONE);
        setHeaderText(R.string.recent_sms_messages);
        CallSmsLogManager.getInstance(context).loadSmsLogs(context, this);
        itemsContainer.setOnClickListener(new MmsClickListener(this));
        sendIcon = (ImageView) cardContainer.findViewById(R.id.send_icon);
        statusIcon = (ImageView) cardContainer.findViewById(R.id.status_icon);
        // The initial alpha is the transparency preference converted by SidebarService.toAlpha;
        // setCardAlpha keeps the icon in step with the card afterwards.
        statusIcon.setAlpha(SidebarService.toAlpha(Preferences.getInstance().getTransparency()));
        sendIcon.setOnClickListener(new MmsIconClickListener(this));
        refreshTheme();
    }

    @Override
    public String getDefaultTitle() {
        return context.getString(R.string.launcher_title_msg);
    }

    @Override
    public int getItemWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.launcher_msg_size);
    }

    @Override
    protected void onActionClick(View v) {
        // Action launch MMS app
        openMessages();
    }

    /**
     * Opens the messaging app by the mms-sms MIME type. The sidebar is hidden and the click is
     * logged even when the start failed and a toast was shown.
     */
    final void openMessages() {
        try {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setType("vnd.android-dir/mms-sms");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                SidebarManager.getInstance().showToast(R.string.action_launcher_failed);
            }
            SidebarManager.getInstance().setVisible(false);
            logClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public String getTypeName() {
        return AppIconCache.CARD_TYPE_NAMES[3];
    }

    @Override
    public void refreshTheme() {
        if (!hasView()) {
            return;
        }
        super.refreshTheme();
        Resources res = context.getResources();
        statusIcon.setImageDrawable(res.getDrawable(R.drawable.ic_ab_sms_alpha));
        sendIcon.setImageDrawable(res.getDrawable(R.drawable.sidebar_mms_icon));

        // notifyDataSetChanged rebuilds every page through POSITION_NONE, so the pages pick up the
        // current text colours.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCardAlpha(int alpha) {
        super.setCardAlpha(alpha);
        statusIcon.setAlpha(alpha);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the pages and header first, then scrolls smoothly to page 0; the scroll is
        // skipped when there are no conversations.
        attachToContainer();
        if (pager != null && pagerAdapter.getCount() > 0) {
            pager.setCurrentItem(0, true);
        }
    }
}
