package com.obrerel.pull.lib;

import android.view.View;

/** Like OnRefreshListener, but tells a pull from the start apart from a pull from the end. */
public interface OnRefreshListener2<V extends View> {
	void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

	void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
}
