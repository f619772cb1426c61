/*
 * Shows each string of a list as one cell of a grid, inflating a cell only when no recycled one is
 * offered and keeping its text view in a holder in the cell's tag.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrerel.R;

import java.util.List;

/**
 * 所有频道网格的适配器
 */
public class DisCover_TitleMoreAdapter extends BaseAdapter {
	private List<String> titles;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so changes made to it show after notifyDataSetChanged.
	 */
	public DisCover_TitleMoreAdapter(DisCover_TitleMoreActivity activity, List<String> titles) {
		this.titles = titles;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleMoreViewHolder holder;
		// A new cell is inflated and searched once; a recycled cell gets its holder back from the
		// tag, skipping findViewById.
		if (convertView == null) {
			holder = new TitleMoreViewHolder(this);
			convertView = mInflater.inflate(R.layout.discover_title_more_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_more_tv);
			convertView.setTag(holder);
		} else {
			holder = (TitleMoreViewHolder) convertView.getTag();
		}
		holder.titleView.setText(titles.get(position));
		return convertView;
	}
}
