/*
 * Declares what a tile view offers: binding a LauncherItem, setting its title and its image from
 * text, resources, bitmaps, drawables or URIs, and the View methods callers need. Code that holds
 * only an ItemView can therefore style a tile, tag it, find its children and trigger its click.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.cards.LauncherItem;

/**
 * A tile's view. Every implementation is a View; the View members below are the ones callers use
 * through this type.
 */
public interface ItemView {
	void setItem(LauncherItem item);

	void setTitle(String title);

	void setTitle(int resId);

	void setTitleColor(int color);

	void setImageDrawable(Bitmap bitmap);

	void setImageDrawable(Drawable drawable);

	void setImageResource(int resId);

	void setImageURI(Uri uri);

	void setScaleType(ImageView.ScaleType scaleType);

	// View members
	void setBackgroundDrawable(Drawable background);

	void setOnClickListener(View.OnClickListener listener);

	void setTag(Object tag);

	Object getTag();

	Context getContext();

	boolean performClick();

	<T extends View> T findViewById(int id);
}
