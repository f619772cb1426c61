package com.obrerel.pull.lib;

/** Called when a list stops scrolling with its last row in view. */
public interface OnLastItemVisibleListener {
	void onLastItemVisible();
}
