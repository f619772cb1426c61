/*
 * Binds each SingleInfo of the caller's list to an a_mine_logistics_item row, setting its context
 * and time texts on views looked up by id on every call.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obrerel.R;
import com.obrerel.pojo.mine.LogisInfo.SingleInfo;

import java.util.ArrayList;

/**
 * Tracking steps of an order: what happened and when.
 */
public class LogisAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SingleInfo> data;
	private DisplayImageOptions options;

	public LogisAdapter(Context context, ArrayList<SingleInfo> data, DisplayImageOptions options) {
		this.context = context;
		this.data = data;
		this.options = options;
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
		// The index serves as id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row takes the list's layout
			// params; a recycled row has both texts overwritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_mine_logistics_item, parent, false);
		}
		SingleInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.logis_context)).setText(info.getContext());
		((TextView) convertView.findViewById(R.id.logis_time)).setText(info.getTime());
		return convertView;
	}
}
