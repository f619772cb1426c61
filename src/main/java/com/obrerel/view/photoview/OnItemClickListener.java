/*
 * Callback for taps on a PhotoAlbumView picture, given the tapped view and its page index.
 */
package com.obrerel.view.photoview;

import android.view.View;

/** Told when a picture of a PhotoAlbumView is tapped. */
public interface OnItemClickListener {
	void OnItemClick(View v, int position);
}
