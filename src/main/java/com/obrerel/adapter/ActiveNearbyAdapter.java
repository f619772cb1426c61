/*
 * Binds a list of string maps to list rows, one row per map, each showing an image, a title, a
 * start time and an address. Each row is inflated once, and its views are cached in a holder
 * stored on the view's tag, so recycled rows skip the view lookups. The image cell uses one shared
 * LayoutParams sized by mWidth. Its URL comes from a JSON list that Gson parses on every bind, and
 * the image loader uses display options held by the base class.
 */
package com.obrerel.adapter;

import android.content.Context;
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

public class ActiveNearbyAdapter extends MyBaseAdapter{
	private Context context;
	private ActiveNearbyViewHolder viewHolder;
	private int mWidth;
	private RelativeLayout.LayoutParams params;
	private List<HashMap<String, String>> data;
	private Gson gson;
	/**
	 * The list is kept by reference and not copied, so changes the caller makes to it show up the
	 * next time rows are bound.
	 */
	public ActiveNearbyAdapter(Context context, List<HashMap<String, String>> data, int mWidth) {
		this.context = context;
		this.data = data;
		this.mWidth = mWidth;
		gson = new Gson();
		// One LayoutParams is built here and reused for every row's image, keeping a 9:5 box. For
		// example, mWidth 720 gives 720 × 400 px, since 3600 / 9 is 400 in integer math.
		params = new RelativeLayout.LayoutParams(mWidth, (mWidth * 5 / 9));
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
			convertView = LayoutInflater.from(context).inflate(R.layout.active_nearby_item, null);
			// The holder field is overwritten on every bind, so it only ever refers to the views
			// of the row being bound.
			viewHolder = new ActiveNearbyViewHolder(this);
			viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.title_nearby);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_nearby);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.address_nearby);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActiveNearbyViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> map = data.get(position);
		String image = map.get("活动图片");
		// The activity image field holds a JSON list of maps; it may be missing, null or empty.
		List<HashMap<String, String>> arr_image= gson.fromJson(image, new ActiveNearbyListTypeToken(this).getType());
		//图片设置
		viewHolder.headImage.setLayoutParams(params);
		// Only the first entry's compressed-image URL is shown; without one the empty-URI image shows.
		ImageLoader.getInstance().displayImage(null == arr_image || arr_image.isEmpty() ? null : arr_image.get(0).get("压缩图"), viewHolder.headImage, options);
		//设置名字
		viewHolder.nameText.setText(map.get("活动标题"));
		viewHolder.timeText.setText(map.get("开始时间"));
		viewHolder.addressText.setText(map.get("活动地址"));
		return convertView;
	}
	
	
}
