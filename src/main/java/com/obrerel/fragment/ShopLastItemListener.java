/*
 * Fetches the next page of shop goods when the grid's last cell comes into view.
 */
package com.obrerel.fragment;

import com.obrerel.pull.lib.OnLastItemVisibleListener;

/**
 * Last cell shown: appends the next page unless the last page has come.
 */
class ShopLastItemListener implements OnLastItemVisibleListener {
	final ShopFragment fragment;

	ShopLastItemListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLastItemVisible() {
		// pageIndex is raised only when both flags allow it, so calls made while blocked never
		// skip a page.
		if (!fragment.noMoreData && fragment.dataLoaded) {
			fragment.refreshMode = 1;
			fragment.pageIndex++;
			fragment.requestGoods();
		}
	}
}
