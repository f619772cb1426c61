/*
 * Reloads the store activities from page 1 with task 4130 when the list is pulled down.
 */
package com.obrerel.fragment;

import android.widget.ListView;

import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.task.StoreActiveTask;

/**
 * Pull to refresh: reloads page 1 of the store activities.
 */
class StoreRefreshListener implements OnRefreshListener<ListView> {
	final StoreFragment fragment;

	StoreRefreshListener(StoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.pageIndex = 1;
		fragment.noMoreData = false;
		// Only the page number "1" is sent; unlike task 4129, no coordinates go with it.
		new StoreActiveTask(fragment.activity, fragment, 4130).execute("1");
	}
}
