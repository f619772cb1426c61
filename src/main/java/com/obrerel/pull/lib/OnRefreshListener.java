package com.obrerel.pull.lib;

import android.view.View;

/** Called when the user pulls far enough, or setRefreshing is called. */
public interface OnRefreshListener<V extends View> {
	void onRefresh(PullToRefreshBase<V> refreshView);
}
