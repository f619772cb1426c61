/*
 * Fills list rows from a list of string maps, each row showing a state label, an image, a title
 * and an HTML-formatted description. Rows are inflated once, and their views are cached in a
 * holder on the view's tag. The image uses a shared LayoutParams sized by mWidth. Its URL is the
 * compressed-image entry of the first element of a JSON list parsed with Gson, and display options
 * come from the base class.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.obrerel.view.RoundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ActiveTopicAdapter extends MyBaseAdapter{
	private Context context;
	private ActiveTopicViewHolder viewHolder;
	private int mWidth;
	private RelativeLayout.LayoutParams params;
	private List<HashMap<String, String>> data;
	private Gson gson;
	public ActiveTopicAdapter(Context context, List<HashMap<String, String>> data, int mWidth) {
		this.context = context;
		this.data = data;
		this.mWidth = mWidth;
		gson = new Gson();
		// A single params object serves every row. For example, mWidth 540 gives 540 × 300 px,
		// since 2700 / 9 is 300.
		params = new RelativeLayout.LayoutParams(this.mWidth, (this.mWidth * 5 / 9));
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
			convertView = LayoutInflater.from(context).inflate(R.layout.active_topic_item, null);
			viewHolder = new ActiveTopicViewHolder(this);
			viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.describeText = (TextView) convertView.findViewById(R.id.content);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.activite_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActiveTopicViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> map = data.get(position);
		// The start-flag value is shown as text exactly as stored, with no mapping to other
		// labels.
		viewHolder.stateText.setText(map.get("活动开始标记"));
		
		String image = map.get("活动图片");
		
		// Only element 0 is read below; a missing, null or empty list shows the empty-URI image.
		List<HashMap<String, String>> arr_image= gson.fromJson(image, new ActiveTopicListTypeToken(this).getType());
		
		//图片设置
		viewHolder.headImage.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(null == arr_image || arr_image.isEmpty() ? null : arr_image.get(0).get("压缩图"), viewHolder.headImage, options);
		//设置名字
		viewHolder.nameText.setText(map.get("活动标题"));
		// Html.fromHtml turns markup in the description into styled text, so tags in the stored
		// value are rendered rather than shown literally.
		viewHolder.describeText.setText(Html.fromHtml(map.get("活动描述")));
		return convertView;
	}
	
	
}
