/*
 * A launcher item holding the conversation list that MmsCard's pager shows, along with the index
 * of the page last tapped. Clicking it opens that conversation's thread and returns 2, or returns
 * -1 when the list is empty.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sysatix.sidebarlauncher.LogModels.Conversation;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;

import java.util.ArrayList;
import java.util.Iterator;

public class MmsConversationCard extends LauncherItem {

    /**
     * A raw list of Conversation objects. setConversations replaces its contents in place, so the
     * adapter keeps reading the same list object.
     */
    ArrayList conversations = new ArrayList();
    public int selectedIndex;

    public MmsConversationCard(Context context) {
        super(context);
    }

    /**
     * Copies every element and casts each one to Conversation; any element of another type throws
     * ClassCastException.
     */
    public void setConversations(ArrayList list) {
        conversations.clear();
        Conversation conv;
        for (Iterator i = list.iterator(); i.hasNext();) {
            conv = (Conversation) i.next();
            conversations.add(conv);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sms_card;
    }

    @Override
    public int performClick() {
        if (conversations.size() == 0) {
            return -1;
        }
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("content://mms-sms/conversations/" + ((Conversation) conversations.get(selectedIndex)).threadId));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            SidebarManager.getInstance().showToast(R.string.action_launcher_failed);
        }
        // Returns 2 even when the start threw and a toast was shown.
        return 2;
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
