/*
 * A plain FrameLayout that gives card bodies a type of their own in layouts.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The body of a card's frame: it holds the card's inflated view (BaseCard.widgetView).
 */
public class CardContentView extends FrameLayout {
	public CardContentView(Context context) {
		super(context);
	}

	public CardContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
