/*
 * Single-method listener; it receives the PullScrollView that was pulled, so one listener can
 * serve several views.
 */
package com.obrerel.view;

/** Told when the header of a PullScrollView is pulled to refresh. */
public interface OnHeaderRefreshListener {
	void onHeaderRefresh(PullScrollView view);
}
