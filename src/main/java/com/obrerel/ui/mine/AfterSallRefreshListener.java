/*
 * Puts the activity back on page 1 with loadMode 0 and clears noMoreData, so paging at the bottom
 * works again, then reloads.
 */
package com.obrerel.ui.mine;

import android.widget.ListView;

import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;

/**
 * Pull to refresh: reloads page 1 in place of the list.
 */
class AfterSallRefreshListener implements OnRefreshListener<ListView> {
	final AfterSall activity;

	AfterSallRefreshListener(AfterSall activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.pageNo = 1;
		activity.loadMode = 0;
		activity.noMoreData = false;
		activity.reloadData();
	}
}
