/*
 * A package card for shortcuts whose behaviour depends on whether the sidebarlauncher_shortcut
 * feature is enabled. When the feature is on, the action list and contents are shown and the base
 * class behaviour applies. When it is off, a cover layout is inflated over the card, and clicking
 * the cover or registering the card records an event and hides the sidebar instead. The card
 * registers itself with SidebarApp when constructed and unregisters in unregister.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.data.AppIconCache;
import com.sysatix.sidebarlauncher.CardHost;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarApp;
import com.sysatix.sidebarlauncher.SidebarManager;

public class ShortcutCard extends PackageCard implements CardHost {

    private View coverView;

    public ShortcutCard(Context context) {
        super(context);
        // Paired with SidebarApp.unregister in unregister.
        SidebarApp.register(this);
    }

    @Override
    public int getItemWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.launcher_shortcut_size);
    }

    @Override
    public String getDefaultTitle() {
        return context.getString(R.string.launcher_title_shortcut);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.launcher_shortcut_view;
    }

    @Override
    public boolean isTitleShown() {
        // The title shows only when the base class allows it and the feature is on.
        return super.isTitleShown() && SidebarApp.isFeatureEnabled(context, "sidebarlauncher_shortcut");
    }

    @Override
    public void showContents() {
        // While the feature is off, the contents stay hidden behind the cover.
        if (isTitleShown()) {
            super.showContents();
        }
    }

    @Override
    public void inflateCard() {
        super.inflateCard();
        refreshColors();
    }

    @Override
    public void refreshColors() {
        // A call made before inflation does nothing, because the card views are not built yet.
        if (cardContainer == null) {
            return;
        }

        View actionContainer = cardContainer.findViewById(R.id.action_list);

        if (SidebarApp.isFeatureEnabled(context, "sidebarlauncher_shortcut")) {
            // Removes the cover from the card container if one was added earlier; coverView itself
            // is not cleared.
            if (coverView != null) {
                cardContainer.removeView(coverView);
            }
            actionContainer.setVisibility(View.VISIBLE);
            showContents();
        } else {
            // The cover is inflated only while coverView is null. inflate attaches it to
            // cardContainer; then the action list and contents are hidden and the cover is themed.
            if (coverView == null) {
                LayoutInflater.from(context).inflate(R.layout.launcher_shortcut_cover, cardContainer, true);
                coverView = cardContainer.findViewById(R.id.cover_view);
                coverView.setOnClickListener(new ShortcutCoverListener(this));
                actionContainer.setVisibility(View.GONE);
                hideContents();
                bindCoverViews();
            }
        }
    }

    @Override
    public boolean isDismissible() {
        return SidebarApp.isFeatureEnabled(context, "sidebarlauncher_shortcut");
    }

    @Override
    public void unregister() {
        super.unregister();
        SidebarApp.unregister(this);
    }

    @Override
    public void registerCard() {
        if (SidebarApp.isFeatureEnabled(context, "sidebarlauncher_shortcut")) {
            super.registerCard();
        } else {
            // Records the same event and hides the sidebar in the same way as a click on the cover
            // in ShortcutCoverListener.
            SidebarApp.recordEvent(context, 100003, "shortcut_preset_cover");
            SidebarManager.getInstance().setVisible(false);
        }
    }

    @Override
    public String getTypeName() {
        return AppIconCache.CARD_TYPE_NAMES[0];
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // Rebinds the cover drawable and colour after the base theme refresh, and only when a view
        // exists.
        if (hasView()) {
            bindCoverViews();
        }
    }

    /**
     * Does nothing while no cover has been inflated.
     */
    private void bindCoverViews() {
        if (coverView != null) {
            Resources res = context.getResources();
            ((ImageView) coverView.findViewById(R.id.premium_icon)).setImageDrawable(res.getDrawable(R.drawable.ic_premium_shortcut_tile));
            ((TextView) coverView.findViewById(R.id.title)).setBackgroundColor(res.getColor(R.color.cover_bg_color));
        }
    }


}
