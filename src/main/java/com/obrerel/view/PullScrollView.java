/*
 * Adds nothing to ScrollView beyond the code and XML constructors, so it scrolls and lays out
 * exactly as a ScrollView does.
 */
package com.obrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView; MineFragment names it only as the argument of OnHeaderRefreshListener. */
public class PullScrollView extends ScrollView {

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
