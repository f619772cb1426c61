/*
 * Lists who liked a post from string maps, recycling rows through a holder in the row's tag and
 * loading avatars with the inherited MyBaseAdapter options. One click listener, owned by the
 * caller, serves every avatar.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动态详情页的点赞列表适配器. The avatar carries the row position and reports taps to the listener.
 */
public class DynamicDetailPraiseAdapter extends MyBaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private DynamicDetailPraiseViewHolder viewHolder;
	/**
	 * Shared by all rows; it tells them apart only by the tag set in getView.
	 */
	private View.OnClickListener onClickListener;

	public DynamicDetailPraiseAdapter(Context context, ArrayList<HashMap<String, String>> data,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.data = data;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_praise_item, null);
			viewHolder = new DynamicDetailPraiseViewHolder(this);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_img_praise);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.praise_name);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.praise_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DynamicDetailPraiseViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// The position tag is rewritten on every bind, so a recycled avatar reports the row it now
		// shows, not the one it was inflated for. For example, a view first built for row 0 and
		// reused at row 12 reports 12. The index points into data, so the listener must read that
		// same list.
		viewHolder.headImage.setTag(position);
		viewHolder.headImage.setOnClickListener(onClickListener);
		ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);
		viewHolder.nameText.setText(map.get("用户昵称"));
		viewHolder.timeText.setText(map.get("点赞时间"));
		return convertView;
	}
}
