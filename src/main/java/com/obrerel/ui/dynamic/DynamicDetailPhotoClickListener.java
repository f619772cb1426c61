/*
 * Launches PhotoAlbumActivity when an item of a DynamicDetail AdapterView is tapped. It passes the
 * detail's imageInfos as extra "list" and the adapter position, unchanged, as extra "position".
 */
package com.obrerel.ui.dynamic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.PhotoAlbumActivity;

class DynamicDetailPhotoClickListener implements android.widget.AdapterView.OnItemClickListener {
    final DynamicDetail detail;

    DynamicDetailPhotoClickListener(DynamicDetail dynamicDetail) {
        super();
        detail = dynamicDetail;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(detail.context, PhotoAlbumActivity.class);
        intent.putExtra("list", detail.imageInfos);
        intent.putExtra("position", position);
        detail.startActivity(intent);
    }
}
