/*
 * Binds a list of topic maps to rows that show the topic name wrapped in # signs and its post
 * count. getView inflates a row once and caches its two text views in a TopticViewHolder stored as
 * the row's tag; on recycled rows it takes them back from the tag.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.fragment.PublicFragment;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * 话题列表adapter
 */
public class DisCover_TopticAdapter extends BaseAdapter{
	//上下文
	private PublicFragment context;
	List<HashMap<String, String>> list;
	//布局加载者
	private LayoutInflater mInflater;
	//当前选中索引值
	private int selectIndex=-1;	
	public DisCover_TopticAdapter(PublicFragment discover_TopticFragment,List<HashMap<String, String>> list) {
		this.context=discover_TopticFragment;
		this.list=list;
		// The fragment must already be attached to an activity here, since the inflater comes from
		// getActivity().
		mInflater=(LayoutInflater) discover_TopticFragment.getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {		
		// Returns the position, not the map, so callers read list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopticViewHolder toptic_vh=null;
		if (convertView==null) {
			toptic_vh=new TopticViewHolder(this);
			convertView=mInflater.inflate(R.layout.discover_topticlistview_item,null);
			toptic_vh.topicView=(TextView) convertView.findViewById(R.id.discover_topticlistview_title);
			toptic_vh.countView=(TextView) convertView.findViewById(R.id.discover_topticlistview_num);
			convertView.setTag(toptic_vh);
		}else {
			toptic_vh=(TopticViewHolder) convertView.getTag();
		}
		// MapUtils falls back to an empty string for a missing key, so a map without 话题名称 shows as
		// ##.
		toptic_vh.topicView.setText("#"+MapUtils.getString(list.get(position), "话题名称", "")+"#");
		toptic_vh.countView.setText(MapUtils.getString(list.get(position), "动态数量", ""));
		return convertView;
	}

}
