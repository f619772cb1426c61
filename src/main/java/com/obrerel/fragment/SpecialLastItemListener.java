/*
 * Loads the next special-sell page when the list's last row becomes visible.
 */
package com.obrerel.fragment;

import com.obrerel.pull.lib.OnLastItemVisibleListener;

/**
 * Last row shown: appends the next page unless the last page has come.
 */
class SpecialLastItemListener implements OnLastItemVisibleListener {
	final SpecialSellFragment fragment;

	SpecialLastItemListener(SpecialSellFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLastItemVisible() {
		if (!fragment.noMoreData && fragment.dataLoaded) {
			fragment.refreshMode = 1;
			// Raised only when allowed: page 2 becomes 3 only while noMoreData is false and
			// dataLoaded is true.
			fragment.pageIndex++;
			fragment.requestGoods();
		}
	}
}
