/*
 * Adapter listing one row per package that has a broadcast receiver for ACTION_MEDIA_BUTTON, built
 * once in the constructor from a PackageManager query. Each row shows the receiver's label and
 * icon, with a check mark when its package matches the music widget's current player package, and
 * stores the ResolveInfo as the row's tag. The receivers list is never changed after construction,
 * so packages installed later do not appear.
 */
package com.sysatix.sidebarlauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.cards.MusicWidget;

import java.util.ArrayList;
import java.util.List;

class MediaButtonAdapter extends BaseAdapter {
	final SidebarService service;
	private MusicWidget musicWidget;

	private List receivers = new ArrayList();
	
	public MediaButtonAdapter(SidebarService service, MusicWidget musicWidget) {
		this.service = service;
		this.musicWidget = musicWidget;
		
		// one entry per package that handles media buttons
		ArrayList seenPackages = new ArrayList();
		
		PackageManager pm = service.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		List list = pm.queryBroadcastReceivers(intent, 0);
		
		// The first receiver found for a package is the one kept; two receivers in the same
		// package yield one row, from the earlier query result.
		for (Object item : list) {
			if (!seenPackages.contains(((ResolveInfo)item).activityInfo.packageName)) {
				receivers.add(item);
				seenPackages.add(((ResolveInfo)item).activityInfo.packageName);
			}
		}
	}
	
	
	@Override
	public int getCount() {
		return receivers.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public ResolveInfo getInfo(int position) {
		return (ResolveInfo) receivers.get(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup itemView;
		if (convertView == null) {
			itemView = (ViewGroup) LayoutInflater.from(service).inflate(R.layout.media_button_item, null);
		} else {
			itemView = (ViewGroup)convertView;
		}
		
		TextView title = (TextView)itemView.findViewById(R.id.title);
		ImageView icon = (ImageView)itemView.findViewById(R.id.icon);		
		
		ResolveInfo info = getInfo(position);
		title.setText(info.loadLabel(service.getPackageManager()));
		Drawable drawable = info.loadIcon(service.getPackageManager());
		
		if (drawable != null) {
			// A new drawable from the constant state keeps this row's image from sharing mutable
			// state with other users of the same icon.
			icon.setImageDrawable(drawable.getConstantState().newDrawable());
		}
		
		// A null musicPlayerPackage leaves every row unchecked.
		if (musicWidget.musicPlayerPackage != null && info.activityInfo.packageName.equals(musicWidget.musicPlayerPackage)) {
			Drawable img = service.getResources().getDrawable(R.drawable.btn_check_buttonless_on);
			// setCompoundDrawables draws nothing without bounds, so they are set from the
			// drawable's intrinsic size.
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			title.setCompoundDrawables(null, null, img, null);
		} else {
			Drawable img = service.getResources().getDrawable(R.drawable.btn_check_buttonless_off);
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			title.setCompoundDrawables(null, null, img, null);
		}
		
		// The tag lets a click handler read back the chosen ResolveInfo without going through the
		// position.
		itemView.setTag(info);
		return itemView;
	}

}
