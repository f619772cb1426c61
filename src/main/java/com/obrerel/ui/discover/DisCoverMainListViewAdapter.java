/*
 * Fills each row of a discover list from one string map: the title, three counts and a picture.
 * The picture's height is set to half the screen width. A recycled row view keeps its looked-up
 * child views in a holder stored as the view's tag, so only newly inflated rows search the layout.
 * The picture URL comes from a JSON array in the row and is handed to ImageLoader, with a gray
 * drawable shown when no URL is found.
 */
package com.obrerel.ui.discover;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.obrerel.R;
import com.obrerel.adapter.MyBaseAdapter;
import com.obrerel.fragment.PublicFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class DisCoverMainListViewAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept as passed in, so the row count follows whatever the owner's list holds at the next
	 * redraw.
	 */
	List<HashMap<String, String>> list;
	private PublicFragment context;

	/**
	 * -1 matches no position, and nothing here changes it, so every row is drawn unselected.
	 */
	private int selectIndex = -1;
	String picUrl = "";
	private NetworkImageView mNetworkImageView;
	private Gson gson;

	public DisCoverMainListViewAdapter(PublicFragment context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		gson = new Gson();

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MainListViewHolder viewHolder;
		// Inflating and looking up the child views happens only for a new row; a recycled view
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new MainListViewHolder(this);
			convertView = mInflater.inflate(R.layout.discover_listview_item,
					null);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.discover_listview_item_tv_content);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.discover_listview_item_img);
			viewHolder.readCountView = (TextView)convertView.findViewById(R.id.num_discover);
			
			viewHolder.commentCountView = (TextView)convertView.findViewById(R.id.num_read);
			viewHolder.collectCountView = (TextView)convertView.findViewById(R.id.num_collect);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MainListViewHolder) convertView.getTag();
		}

		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		
		
		// The metrics are read again for every row; a 1080-pixel-wide screen gives a picture
		// height of 540.
		DisplayMetrics dm = new DisplayMetrics();
		context.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int iconWidth = screenWidth/2;
		
		
		
		
		//调整图片大小
		ViewGroup.LayoutParams lp = viewHolder.iconView.getLayoutParams();
		lp.height =iconWidth;
		viewHolder.iconView.setLayoutParams(lp);
		
		
		// "发现图片" holds a JSON array of picture maps. Only the first entry's "原图" is used. A row
		// without the field parses to null.
		List<Map<String,String>> pictures = gson.fromJson(list.get(position).get("发现图片"), new MainListTypeToken(this).getType());
		
		// picUrl is a field shared by all rows, so it is cleared here first; otherwise a row with
		// no pictures would reuse the URL of the row drawn before it.
		picUrl = "";
		if (pictures != null && pictures.size()!=0) {
			picUrl = pictures.get(0).get("原图");
		}
		// A null or empty URL sets the gray drawable, so a recycled ImageView does not keep the
		// previous row's picture.
		if (StringUtils.isEmpty(picUrl)) {
			viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_gray));
		} else {
			ImageLoader.getInstance().displayImage(picUrl, viewHolder.iconView,
	                options);
		}
			// A missing key shows as empty text.
			viewHolder.contentView.setText(MapUtils.getString(list.get(position),"发现标题",""));
			viewHolder.readCountView.setText(MapUtils.getString(list.get(position),"阅读次数","")); 	
			viewHolder.collectCountView.setText(MapUtils.getString(list.get(position),"收藏次数","")); 
			viewHolder.commentCountView.setText(MapUtils.getString(list.get(position),"评论次数",""));
		
		

		return convertView;
	}
}
