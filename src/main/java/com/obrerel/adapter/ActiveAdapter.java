/*
 * Binds each ActiveInfo of the caller's list to an f_active_item row. The photo loads through the
 * injected ImageLoader, and the texts are set straight on views found by id. The list is held by
 * reference, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrerel.R;
import com.obrerel.pojo.active.ActiveRes.ActiveInfo;

import java.util.ArrayList;

/**
 * Rows of the store tab: an activity's photo, name, dates and store.
 */
public class ActiveAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ActiveInfo> data;
	private ImageLoader imageLoader;

	public ActiveAdapter(Context context, ArrayList<ActiveInfo> data, ImageLoader imageLoader) {
		this.context = context;
		this.data = data;
		this.imageLoader = imageLoader;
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
		// Row id is just the index, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row takes the list's layout
			// params; a recycled row is reused as is.
			convertView = LayoutInflater.from(context).inflate(R.layout.f_active_item, parent, false);
		}
		// Times join with a spaced dash, so begin 9:00 and end 18:00 show as 9:00 - 18:00. A null
		// store writes an empty name, so a recycled row keeps no old store.
		ActiveInfo info = data.get(position);
		imageLoader.displayImage(info.getPhotoaddress(), (ImageView) convertView.findViewById(R.id.img_active));
		((TextView) convertView.findViewById(R.id.active_name)).setText(info.getActivename());
		((TextView) convertView.findViewById(R.id.active_time)).setText(info.getBegintime() + " - " + info.getEndtime());
		((TextView) convertView.findViewById(R.id.store_name)).setText(
				info.getStore() == null ? "" : info.getStore().getStorename());
		return convertView;
	}
}
