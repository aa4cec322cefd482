/*
 * Adapter that shows ResolveInfo entries as rows, each a label with its icon drawn above it,
 * inflating app_list_item or reusing a recycled row. The caller supplies the list through setItems
 * and must call notifyDataSetChanged itself, since setItems does not. A status mode adds a check
 * image and a grey label to each row.
 */
package com.sysatix.sidebarlauncher;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; setItems may replace it with null, which getCount reports as zero rows.
	 */
	private ArrayList items = new ArrayList();
	private int iconSize;
	
	private boolean showStatus = false;
	
	public AppListAdapter(Context context) {
		this.context = context;
		this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return (items == null ? 0 : items.size());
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
		return (ResolveInfo) items.get(position);
	}
	
	private boolean isItemChecked(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup viewGroup;
		
		if (convertView == null) {
			viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.app_list_item, null);
		} else {
			viewGroup = (ViewGroup)convertView;
		}
		
		ResolveInfo info = (ResolveInfo) items.get(position);
		
		TextView title = (TextView)viewGroup.findViewById(R.id.app_list_item_text);
		title.setText(info.loadLabel(context.getPackageManager()));
		
		Drawable drawable = info.loadIcon(context.getPackageManager());
		// Compound drawables need explicit bounds; every icon is scaled to the square icon_size
		// dimension whatever its intrinsic size.
		drawable.setBounds(0, 0, iconSize, iconSize);
		// Placed in the top slot, so the icon sits above the label.
		title.setCompoundDrawables(null, drawable, null, null);
		
		viewGroup.setVisibility(View.VISIBLE);
		
		// Only in status mode is the check view looked up, so the layout must contain
		// app_list_item_check for this path.
		if (showStatus) {
			ImageView check = (ImageView) viewGroup.findViewById(R.id.app_list_item_check);
			
			if (isItemChecked(position)) {
				check.setImageResource(R.drawable.own_apps_check_s);
			} else {
				check.setImageResource(R.drawable.layout_editor_apps_check_n);
			}
			
			title.setTextColor(0xff666666);
		}	
		
		return viewGroup;
	}
}
