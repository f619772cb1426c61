package com.obrerel.ui.discover;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表项控件缓存
 *
 * The child views are looked up once per inflated row and cached here, so binding a recycled
 * row skips findViewById.
 */

public final class AdvertViewHolder{
	final DisCover_AdvertAdapter adapter;
	ImageView headImage;
	TextView nameText;
	ImageView image;
	TextView contentText;
	TextView commentText;
	TextView praiseText;
	TextView collectionText;
	LinearLayout commentLayout,praiseLayout,collectionLayout,messageLayout;
	ImageView commentImage,praiseImage,collectionImage;
	public AdvertViewHolder(DisCover_AdvertAdapter advertAdapter) {
		this.adapter=advertAdapter;
	}
	
}
