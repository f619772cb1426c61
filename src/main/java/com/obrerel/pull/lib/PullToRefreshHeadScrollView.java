package com.obrerel.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A PullToRefreshScrollView that reports the inner ScrollView's scrollY on every scroll change. */
public class PullToRefreshHeadScrollView extends PullToRefreshScrollView {
	private OnScrollListener onScrollListener;

	public PullToRefreshHeadScrollView(Context context) {
		super(context);
	}

	public PullToRefreshHeadScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (onScrollListener != null) {
					onScrollListener.onScroll(t);
				}
			}
		};
	}
}
