/*
 * Reloads the current category from page 1 when the list is pulled down; categoryCode stays
 * unchanged.
 */
package com.obrerel.fragment;

import android.widget.ListView;

import com.obrerel.pull.lib.OnRefreshListener;
import com.obrerel.pull.lib.PullToRefreshBase;

/**
 * Pull to refresh: reloads page 1 of the category in place of the list.
 */
class SpecialRefreshListener implements OnRefreshListener<ListView> {
	final SpecialSellFragment fragment;

	SpecialRefreshListener(SpecialSellFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.refreshMode = 0;
		fragment.pageIndex = 1;
		// Cleared so the end-of-list listener can append pages again.
		fragment.noMoreData = false;
		fragment.requestGoods();
	}
}
