package com.obrerel.ui.discover;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表项控件缓存
 */

public final class AdvertViewHolder{
	/**
	 * The child views are looked up once per inflated row and cached here, so binding a recycled
	 * row skips findViewById.
	 */
	final DisCover_AdvertAdapter adapter;
	ImageView imageView;
	TextView nameView;
	ImageView badgeView;
	TextView priceView;
	TextView originalPriceView;
	TextView salesView;
	TextView descriptionView;
	LinearLayout tagLayout,bottomLayout,priceLayout,actionLayout;
	ImageView firstImageView,secondImageView,thirdImageView;
	public AdvertViewHolder(DisCover_AdvertAdapter advertAdapter) {
		this.adapter=advertAdapter;
	}
	
}
