package com.obrerel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Fills one post's picture grid. Cell size comes from the outer adapter's width, minus 70 px of
 * margin.
 */
public class ActiveTopicDetailAdapter$GridAdapter extends BaseAdapter {

	private List<HashMap<String,String>> arr;
	private ActiveTopicDetailGridViewHolder gridViewHolder;
	

	final ActiveTopicDetailAdapter topicAdapter;

	public ActiveTopicDetailAdapter$GridAdapter(ActiveTopicDetailAdapter topicAdapter, List arr) {
		this.topicAdapter = topicAdapter;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(topicAdapter.context).inflate(R.layout.f_dynamic_grid_item, null);
			gridViewHolder = new ActiveTopicDetailGridViewHolder(this);
			gridViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (ActiveTopicDetailGridViewHolder) convertView.getTag();
		}
		LayoutParams params = null;
		switch (arr.size()) {
		case 1:
			// A single image is a square. For example, mWidth 720 gives 650 × 650 px. With two or
			// four images, cells are 325 px tall. With three or five or more, they are 216 px
			// tall.
			params = new LayoutParams((topicAdapter.mWidth - 70), (topicAdapter.mWidth - 70));
			break;
		case 2:
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 2);
			break;
		case 3:
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 3);
			break;
		case 4:
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 2);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 3);
			break;

		}
		gridViewHolder.image.setLayoutParams(params);
		// Every grid image gets the id tag_img. It also carries its index and the whole list as
		// tags, so the shared listener can tell grid taps apart and know which image was tapped.
		gridViewHolder.image.setId(R.id.tag_img);
		gridViewHolder.image.setTag(R.id.tag_first, Integer.valueOf(position));
		gridViewHolder.image.setTag(R.id.tag_second, arr);
		gridViewHolder.image.setOnClickListener(topicAdapter.myOnClickListener);

		// The grid shows the thumbnail URL, not the full image.
		String url = arr.get(position).get("缩略图");

		ImageLoader.getInstance().displayImage(url, gridViewHolder.image, topicAdapter.options);
		return convertView;
	}

}
