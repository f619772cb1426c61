package com.obrerel.pull.lib;

/** Reports the inner ScrollView's vertical scroll offset on every scroll change. */
public interface OnScrollListener {
	void onScroll(int scrollY);
}
