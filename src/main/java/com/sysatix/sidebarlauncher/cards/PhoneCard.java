package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.calls.CallLogEntry;

/**
 * One call-log entry shown as a tile. data must be set before any click or bind, since every
 * method reads it without a null check.
 */
public class PhoneCard extends LauncherItem {
	public CallLogEntry data;

	public PhoneCard(Context context) {
		super(context);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.item_phone;
	}
	
	/**
	 * Opens the dialer with the number filled in, without placing the call. Returns 2 once the
	 * activity starts, -1 after showing the failure toast.
	 */
	@Override
	public int performClick() {
		int res = -1;
		Uri uri = Uri.parse("tel:" + data.getNumber());
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// Needed because context is a plain Context, and starting an activity from outside an
		// Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
        try {
        	context.startActivity(intent);
            res = 2;
        } catch (Exception e) {
        	SidebarManager.getInstance().showToast(R.string.unable_to_start);
        }
        return res;
	}
	
	/**
	 * Opens the contact only when the entry resolved to a contact with a lookup URI. Returns -1
	 * otherwise, or when the start fails.
	 */
	@Override
	public int openSettings() {
		if (data.contact != null && data.contact.lookupUri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(data.contact.lookupUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return 2;
			} catch (Exception e) {
				SidebarManager.getInstance().showToast(R.string.unable_to_start);
			}
		}
		return -1;
	}
	
	@Override
	public void applyBackground() {
		super.applyBackground();
		ImageView ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_thumb);
		ViewGroup llStars = (ViewGroup) itemView.findViewById(R.id.ll_star);
		TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_thumbnail_title);
		Resources rs = context.getResources();
		
		llStars.setBackgroundDrawable(rs.getDrawable(R.drawable.mag_circle_shape));
		tvTitle.setTextColor(rs.getColor(R.color.mag_thumbnail_title_color));
		itemView.setBackgroundDrawable(rs.getDrawable(R.drawable.mag_thumbnail_bk));
		
		// A photoId of 0 means the contact has no photo, so the generic contact picture is used
		// instead.
		if (data.contact != null && data.contact.photoId != 0) {
			itemView.setImageURI(data.contact.photoUri);
			ivThumbnail.setImageDrawable(rs.getDrawable(R.drawable.mag_thumbnail_bk_target));
		} else {
			itemView.setImageDrawable(rs.getDrawable(R.drawable.ic_contact_picture));
		}
		
		// The star row has exactly four child slots. The first callTypes.size() slots (at most
		// four) show one icon per call type, and the rest are hidden.
		for (int i = 0; i < 4; i++) {
			ImageView star = (ImageView) llStars.getChildAt(i);
			if (i < data.callTypes.size()) {
				star.setVisibility(View.VISIBLE);
				star.setImageDrawable(rs.getDrawable(iconForCallType(data.callTypes.get(i))));
			} else {
				star.setVisibility(View.GONE);
			}
		}
		
		// Title fallback order: a matched contact uses displayName, then formattedNumber. With no
		// contact, cachedName is used, then the raw number.
		String title = null;
		if (data.contact != null) {
			title = !TextUtils.isEmpty(data.contact.displayName) ? data.contact.displayName : data.formattedNumber;
		} else {
			title = !TextUtils.isEmpty(data.cachedName) ? data.cachedName : data.getNumber();
		}
		
		if (TextUtils.isEmpty(title)) {	// 找不到名字的情况
			title = context.getString(R.string.unknown);
		}
		itemView.setTitle(title);
	}
	
	/**
	 * Only incoming, outgoing and missed calls have icons. Any other call type returns 0.
	 */
	public static int iconForCallType(int callType) {
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			return R.drawable.mag_comment_star_1;
		case CallLog.Calls.OUTGOING_TYPE:
			return R.drawable.mag_comment_star_2;
		case CallLog.Calls.MISSED_TYPE:
			return R.drawable.mag_comment_star_3;
		}
		return 0;
	}
	
	@Override
	public void removeItem() {
	}
}
