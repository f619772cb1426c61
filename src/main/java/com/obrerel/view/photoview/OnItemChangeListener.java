/*
 * Callback for page changes, fired from PhotoAlbumView's page-selected listener with the list size
 * as count.
 */
package com.obrerel.view.photoview;

/** Told the 0-based page and the page count each time a PhotoAlbumView changes page. */
public interface OnItemChangeListener {
	void onPosition(int position, int count);
}
