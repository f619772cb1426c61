/*
 * Copies the image_infos extra to the "list" key of its own intent, then lets the album viewer
 * start.
 */
package com.obrerel.ui.dynamic;

import android.os.Bundle;

import com.obrerel.ui.PhotoAlbumActivity;

/**
 * Full-screen pictures of a post, opened from DynamicDetail with extras image_infos (the 图片信息
 * list) and position: the album viewer, fed from image_infos.
 */
public class ShowBigImageActivity extends PhotoAlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is set before super.onCreate so the extra is in place for anything that runs there.
		getIntent().putExtra("list", getIntent().getSerializableExtra("image_infos"));
		super.onCreate(savedInstanceState);
	}
}
