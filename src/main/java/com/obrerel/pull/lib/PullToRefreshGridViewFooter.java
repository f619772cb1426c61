package com.obrerel.pull.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.obrerel.view.GridViewWithHeaderAndFooter;

/** Pull-to-refresh around a grid that can hold header and footer views. */
public class PullToRefreshGridViewFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridViewFooter(Context context) {
		super(context);
	}

	public PullToRefreshGridViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context, attrs);
	}
}
