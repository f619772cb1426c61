/*
 * Fills an image grid for one post's image list, one item per image, using the f_dynamic_grid_item
 * layout. Each cell's size is derived from the width passed in, and its thumbnail comes from the
 * map's 缩略图 entry. Unlike DynamicAdapter.GridAdapter, it sets no tags, ids or click listener on
 * the images.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DynamicDetailGridAdapter extends MyBaseAdapter {
	private List<HashMap<String, String>> arr;
	private DynamicDetailGridViewHolder gridViewHolder;
	private int mWidth;
	private Context context;
	/**
	 * The width is used as pixels in LayoutParams; the list is kept by reference, not copied.
	 */
	public DynamicDetailGridAdapter(Context context, List<HashMap<String, String>> arr,
                                    int width) {
		this.arr = arr;
		this.context = context;
		this.mWidth = width;
	}
	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int i) {
		return arr.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.f_dynamic_grid_item, null);
			gridViewHolder=new DynamicDetailGridViewHolder(this);
			gridViewHolder.image=(ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(gridViewHolder);
		}else{
		   gridViewHolder=(DynamicDetailGridViewHolder)convertView.getTag();
		}
		// lp starts null, but every case, default included, assigns it.
		LinearLayout.LayoutParams lp = null;
		// 70 px is taken off the width first. With width 720, one image is a 650 square, two or
		// four give 325 high, and three or five and more give 216 high.
		switch (arr.size()) {
		case 1:
			// Only one image gets a fixed square of mWidth - 70; the other cases fill the cell
			// width and set only the height.
			lp = new LinearLayout.LayoutParams(
					(mWidth - 70),
					(mWidth - 70));

			break;
		case 2:
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(mWidth-70) / 2);

			break;
		case 3:
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(mWidth-70) / 3);
			break;
		case 4:
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(mWidth-70) / 2);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(mWidth-70) / 3);
			break;

		}
		gridViewHolder.image.setLayoutParams(lp);

		String uri=arr.get(position).get("缩略图");
		// 添加列表中的缩略图
		ImageLoader.getInstance().displayImage(uri,
				gridViewHolder.image, options);
		return convertView;
	}
}
