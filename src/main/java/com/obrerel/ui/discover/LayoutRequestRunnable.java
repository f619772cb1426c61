/*
 * Wraps a layout request on the given HorizontalListView so it can be handed to anything that runs
 * a Runnable.
 */
package com.obrerel.ui.discover;

class LayoutRequestRunnable implements Runnable {
	final HorizontalListView listView;

	LayoutRequestRunnable(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		listView.requestLayout();
	}
}
