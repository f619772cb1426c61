/*
 * Shows sign-up rows held as string maps keyed by Chinese field names, reusing rows through a
 * holder kept in each row's tag. Avatars load through the shared ImageLoader with the gray
 * placeholder options inherited from MyBaseAdapter.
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

import java.util.HashMap;
import java.util.List;

/**
 * Members who signed up for an activity: avatar, nickname, sign-up time.
 */
public class ActivePersonAdapter extends MyBaseAdapter {
	private Context context;
	private List<HashMap<String, String>> data;
	/**
	 * Holds only the holder of the latest getView call; each call reassigns it before use.
	 */
	private ActivePersonViewHolder viewHolder;

	public ActivePersonAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.active_person_item, null);
			// On first inflation the views are looked up once and the holder is stored in the
			// row's tag, so later reuse skips findViewById.
			viewHolder = new ActivePersonViewHolder(this);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.person_head);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.person_name);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.person_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActivePersonViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// A row with no avatar entry passes a null address, which the inherited options draw as
		// the gray empty-URI image.
		ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);
		viewHolder.nameText.setText(map.get("用户昵称"));
		viewHolder.timeText.setText(map.get("报名时间"));
		return convertView;
	}
}
