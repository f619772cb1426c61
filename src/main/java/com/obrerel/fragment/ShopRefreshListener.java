/*
 * Restarts the shop goods list from page 1 when the grid is pulled down.
 */
package com.obrerel.fragment;

import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;
import com.obrerel.view.GridViewWithHeaderAndFooter;

/**
 * Pull to refresh: reloads page 1 in place of the list.
 */
class ShopRefreshListener implements OnRefreshListener<GridViewWithHeaderAndFooter> {
	final ShopFragment fragment;

	ShopRefreshListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		fragment.refreshMode = 0;
		fragment.pageIndex = 1;
		// Cleared so that scrolling to the end can page again after a list that had reached its
		// last page.
		fragment.noMoreData = false;
		fragment.requestGoods();
	}
}
