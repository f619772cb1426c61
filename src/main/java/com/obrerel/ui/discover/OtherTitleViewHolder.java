package com.obrerel.ui.discover;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表项控件缓存
 *
 * The row views are cached here when inflated and reused for recycled rows.
 */
public final class OtherTitleViewHolder {
	final DisCover_OtherTitleAdapter adapter;
     TextView contentText;
     TextView browseNumText;
     TextView commentNumText;
     TextView collectNumText;
     ImageView image;
     LinearLayout browseButton,commentButton,collectButton;
     
	public OtherTitleViewHolder(DisCover_OtherTitleAdapter discover_OtherTitleAdapter){
		this.adapter=discover_OtherTitleAdapter;
	}
}
