/*
 * Each adapter instance builds its own options. The gray drawable shows while loading, for a null
 * or empty address and on failure. Images are cached in memory and on disk, and RGB_565 bitmaps
 * take two bytes a pixel.
 */
package com.obrerel.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obrerel.R;

/**
 * Base of the list adapters: the image options they pass to the image loader.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_gray).showImageForEmptyUri(R.drawable.bg_gray)
			.showImageOnFail(R.drawable.bg_gray).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
}
