/*
 * Feeds tag names to a horizontal list and marks one row as selected. Each row caches its title
 * view in a HorizontalListViewHolder held as the row's tag, and setSelectIndex records which
 * position getView should mark.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.obrerel.adapter.MyBaseAdapter;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * 发现主页横向listview的Adapter
 */
public class HorizontalListViewAdapter extends MyBaseAdapter {
	private Context context;
	List<HashMap<String, String>> list;
	private LayoutInflater mInflater;
	private Gson gson;
	// 当前选中索引值
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gson = new Gson();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HorizontalListViewHolder holder = null;
		if (convertView == null) {
			holder = new HorizontalListViewHolder(this);
			convertView = mInflater.inflate(R.layout.f_discover_listview_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.f_discover_item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (HorizontalListViewHolder) convertView.getTag();
		}
		// Selection is set on every bind, true or false, because a recycled row may still carry
		// the state of the position it showed before.
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		// A map without 标签名称 shows an empty title.
		holder.textView.setText(MapUtils.getString(list.get(position), "标签名称", ""));

		return convertView;
	}

	/**
	 * The default -1 matches no position, and a new index only shows on rows that getView binds
	 * afterwards.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
