/*
 * One holder is created per inflated cell in FriendDetailGridAdapter.getView and kept in the
 * cell's tag with its ImageView.
 */
package com.obrerel.adapter;

import android.widget.ImageView;

final class FriendDetailGridViewHolder {
    final FriendDetailGridAdapter adapter;
    ImageView image;

    FriendDetailGridViewHolder(FriendDetailGridAdapter friendDetailGridAdapter) {
        this.adapter = friendDetailGridAdapter;
    }

}
