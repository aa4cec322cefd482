/*
 * Pager adapter that builds one page per conversation held by the owning MmsCard's content, and
 * each page shows a contact, a relative date and a snippet. Pages are inflated on demand, added to
 * the pager's container and removed again on destroy. A tap on a page goes through a
 * ConversationClickListener that carries that page's position.
 */
package com.sysatix.sidebarlauncher.cards;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.LogModels.Conversation;
import com.sysatix.sidebarlauncher.R;

/**
 * One page per conversation in owner.content. owner.content must be set before the pager uses this
 * adapter.
 */
class ConversationPagerAdapter extends PagerAdapter {

    final MmsCard owner;

    ConversationPagerAdapter(MmsCard owner) {
        this.owner = owner;
    }

    /**
     * Returning POSITION_NONE makes each notifyDataSetChanged destroy and rebuild the pages. As a
     * result, a replaced conversation list or new theme colours appear on the next layout.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Throws if owner.content is still null; MmsCard.addItem assigns content before it calls
        // setAdapter.
        return owner.content.conversations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates with no parent, using the widget view's context; layout params are supplied
        // when the view is added below. Colours come from owner.context resources.
        LayoutInflater inflater = LayoutInflater.from(owner.widgetView.getContext());
        View v = inflater.inflate(R.layout.sms_card_item, null);

        TextView contactView = (TextView) v.findViewById(R.id.contact);
        TextView dateView = (TextView) v.findViewById(R.id.date);
        TextView snippetView = (TextView) v.findViewById(R.id.snippet);

        Resources res = owner.context.getResources();
        contactView.setTextColor(res.getColor(R.color.contact_view_color));
        dateView.setTextColor(res.getColor(R.color.date_view_color));
        snippetView.setTextColor(res.getColor(R.color.snippet_view_color));

        Conversation c = (Conversation) owner.content.conversations.get(position);
        // Falls back to the raw address when there is no contact or the contact has no name.
        String contact = c.contact != null ? c.contact.name : c.address;
        contactView.setText(contact != null ? contact : c.address);
        // The time is shown relative to now, abbreviated, with a minimum resolution of 0 ms, and
        // as a numeric date once the span is long.
        dateView.setText(DateUtils.getRelativeTimeSpanString(c.date, System.currentTimeMillis(), 0L, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_RELATIVE));
        snippetView.setText(c.snippet);

        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener keeps the position it was given at creation; because pages are rebuilt on
        // every data change, the position stays in step with the list.
        v.setOnClickListener(new ConversationClickListener(this, position));

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
