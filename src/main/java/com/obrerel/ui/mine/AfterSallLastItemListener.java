/*
 * When the last row comes into view, moves the activity to the next page (page 2 becomes 3) with
 * loadMode 1 and reloads.
 */
package com.obrerel.ui.mine;

import com.obrerel.pull.lib.OnLastItemVisibleListener;

/**
 * Last row shown: appends the next page unless the last page has come.
 */
class AfterSallLastItemListener implements OnLastItemVisibleListener {
	final AfterSall activity;

	AfterSallLastItemListener(AfterSall activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// Once noMoreData is set, reaching the bottom again does nothing until a refresh clears
		// it.
		if (!activity.noMoreData) {
			activity.pageNo++;
			activity.loadMode = 1;
			activity.reloadData();
		}
	}
}
