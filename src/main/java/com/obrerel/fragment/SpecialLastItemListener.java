package com.obrerel.fragment;

import com.obrerel.pull.lib.OnLastItemVisibleListener;

/**
 * Last row shown: appends the next page (refreshMode is the page sent) unless the last page has
 * come.
 */
class SpecialLastItemListener implements OnLastItemVisibleListener {
	final SpecialSellFragment fragment;

	SpecialLastItemListener(SpecialSellFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLastItemVisible() {
		if (!fragment.noMoreData && fragment.dataLoaded) {
			fragment.pageIndex = 1;
			fragment.refreshMode++;
			fragment.requestGoods();
		}
	}
}
