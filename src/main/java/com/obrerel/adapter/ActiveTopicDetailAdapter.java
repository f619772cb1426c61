/*
 * Renders a feed of topic posts, one row per string map. Each row has an avatar, name, time,
 * certification label, topic text, reply and praise counts, a follow button and an image grid.
 * Every clickable view shares one listener from the caller and is tagged with its row position, so
 * that listener finds the row through the view's tag. On each bind the row's grid container is
 * cleared. If the post's image JSON parses to a non-empty list, a fresh GridView with a nested
 * GridAdapter is built, and its column count and height follow the image count.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveTopicDetailAdapter extends MyBaseAdapter {

	Context context;
	int mWidth;
	private ArrayList<HashMap<String, String>> data;
	private GridView gridView;
	private ActiveTopicDetailViewHolder viewHolder;
	/**
	 * Holds the image list parsed in the latest bind. Each GridAdapter keeps the reference that
	 * was current when it was created, so later binds that reassign this field do not change an
	 * existing grid.
	 */
	private List<HashMap<String, String>> arrs;
	View.OnClickListener myOnClickListener;
	private Gson gson;
	/**
	 * Like gridView, this only refers to the grid made by the most recent bind; each row's grid
	 * keeps its own adapter.
	 */
	private GridAdapter adapter;

	public ActiveTopicDetailAdapter(Context context,
			ArrayList<HashMap<String, String>>  data, int mWidth, View.OnClickListener mlistener) {
		this.context = context;
		this.data = data;
		this.mWidth = mWidth;
		myOnClickListener = mlistener;
		gson = new Gson();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.active_topic_detail_item, null);
			viewHolder = new ActiveTopicDetailViewHolder(this);
			viewHolder.gridLayout = (LinearLayout) convertView.findViewById(R.id.grid_layout);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
			viewHolder.certText = (TextView) convertView.findViewById(R.id.txt_distance);
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
			viewHolder.topicText = (TextView) convertView.findViewById(R.id.txt_topic);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.replyCountText = (TextView) convertView.findViewById(R.id.num_evaluate);
			viewHolder.praiseText = (TextView) convertView.findViewById(R.id.num_praise);
			viewHolder.evaluateLayout = (LinearLayout) convertView.findViewById(R.id.btn_evaluate);
			viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.btn_praise);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
			viewHolder.followButton = (Button) convertView.findViewById(R.id.btn_state);
			viewHolder.certImage = (ImageView) convertView.findViewById(R.id.img_local);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActiveTopicDetailViewHolder) convertView.getTag();
		}
		
		// Tags are reset on every bind because a recycled row would otherwise still carry the
		// position of the row it last showed.
		viewHolder.contentText.setTag(Integer.valueOf(position));
		viewHolder.contentText.setOnClickListener(myOnClickListener);
		viewHolder.evaluateLayout.setTag(Integer.valueOf(position));
		viewHolder.evaluateLayout.setOnClickListener(myOnClickListener);
		viewHolder.praiseLayout.setTag(Integer.valueOf(position));
		viewHolder.praiseLayout.setOnClickListener(myOnClickListener);
		viewHolder.headImage.setTag(Integer.valueOf(position));
		viewHolder.headImage.setOnClickListener(myOnClickListener);
		viewHolder.followButton.setTag(Integer.valueOf(position));
		viewHolder.followButton.setOnClickListener(myOnClickListener);
		
		
		HashMap<String, String> map = data.get(position);
		
		ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);
		viewHolder.nameText.setText(map.get("用户昵称"));
		viewHolder.topicText.setText(map.get("话题名称"));
		// Only an exact empty string hides the content block; a missing key does not equal "" and
		// leaves the block visible.
		if ("".equals(map.get("消息内容"))) {
			viewHolder.contentLayout.setVisibility(View.GONE);
		} else {
			viewHolder.contentLayout.setVisibility(View.VISIBLE);
		}
		String content = map.get("话题名称") + map.get("消息内容");
		viewHolder.contentText.setText(content);
		viewHolder.timeText.setText(map.get("发表时间"));
		viewHolder.certText.setText(map.get("认证名称"));
		viewHolder.replyCountText.setText(map.get("评论次数"));
		viewHolder.praiseText.setText(map.get("点赞次数"));
		// The certification icon likewise hides only when the certification name is exactly empty.
		if ("".equals(map.get("认证名称"))) {
			viewHolder.certImage.setVisibility(View.GONE);
		} else {
			viewHolder.certImage.setVisibility(View.VISIBLE);
		}
		
		// The button shows a red followed style or a grey follow style for the two known values.
		// It is hidden for any other value, including a missing key.
		if ("已关注".equals(map.get("是否关注"))) {
			viewHolder.followButton.setVisibility(View.VISIBLE);
			viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal_red);
			viewHolder.followButton.setTextColor(context.getResources().getColor(R.color.main_title));
			viewHolder.followButton.setText("已关注");
		} else if ("未关注".equals(map.get("是否关注"))) {
			viewHolder.followButton.setVisibility(View.VISIBLE);
			viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal);
			viewHolder.followButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			viewHolder.followButton.setText("关注");
		} else {
			viewHolder.followButton.setVisibility(View.GONE);
		}
		// Clearing first matters because a recycled row may still hold the previous post's
		// GridView; without it, grids would pile up in the container.
		viewHolder.gridLayout.removeAllViews();
		// A missing image key is not equal to "", so it reaches Gson as null. Gson returns null
		// for that, and the code falls into the zero-size branch below.
		if (!"".equals(map.get("图片信息"))) {
			arrs = gson.fromJson(map.get("图片信息"), new ActiveTopicDetailListTypeToken(this).getType());
			
		if (arrs!= null &&arrs.size() > 0) {
		gridView = new GridView(context);
		gridView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		gridView.setVerticalScrollBarEnabled(false);//垂直方向
		gridView.setSelector(android.R.color.transparent);
		// Spacing of 5 dp is converted to pixels for the screen density; at density 2.0 it becomes
		// 10 px.
		int verticalSpacing =(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
				.getDisplayMetrics());
		gridView.setVerticalSpacing(verticalSpacing);//item垂直间距
		int horizontalSpacing =
		(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
				.getDisplayMetrics());
		gridView.setHorizontalSpacing(horizontalSpacing);//item水平间距
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			LayoutParams params = null;
				// The container height is chosen by image count. With mWidth 720, two images give
				// 360, three give 240, four give 720 in two columns, five or six give 720 / 3 * 2
				// = 480, and seven or more give 720. A single image uses wrap-content, so the grid
				// takes the size of its one cell.
				switch (arrs.size()) {
				case 1:
					gridView.setNumColumns(1);
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					break;
				case 2:
					gridView.setNumColumns(2);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth / 2);
					break;
				case 3:
					gridView.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth / 3);
					break;
				case 4:
					gridView.setNumColumns(2);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth);
					break;
				case 5:
				case 6:
					gridView.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth / 3 * 2);
					break;
				case 7:
				case 8:
				case 9:
					gridView.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth);
					break;
				default:
					gridView.setNumColumns(3);
					params = new LayoutParams(LayoutParams.MATCH_PARENT, mWidth);
					break;
				}
		viewHolder.gridLayout.setLayoutParams(params);
		adapter = new GridAdapter(this, arrs);
		gridView.setAdapter(adapter);
		viewHolder.gridLayout.addView(gridView);
		} else {
			// A 0 × 0 size collapses the container when the JSON parsed to null or an empty list,
			// so the row leaves no gap.
			LayoutParams params = new LayoutParams(0, 0);
	    	viewHolder.gridLayout.setLayoutParams(params);
		}
		} else {
			// The container collapses the same way when the image field is exactly empty.
			LayoutParams params = new LayoutParams(0, 0);
	    	viewHolder.gridLayout.setLayoutParams(params);
		}
		return convertView;
	}

	/**
	 * Static nested adapter for one post's images. It reaches the outer adapter's context, width,
	 * listener and options through the held reference rather than through an implicit outer
	 * instance.
	 */
	public static class GridAdapter extends BaseAdapter {

		private List<HashMap<String,String>> arr;
		private ActiveTopicDetailGridViewHolder gridViewHolder;
	

		final ActiveTopicDetailAdapter topicAdapter;

		/**
		 * Accepts a raw List that is stored as a list of string maps; getView reads each element
		 * as a map.
		 */
		public GridAdapter(ActiveTopicDetailAdapter topicAdapter, List arr) {
			this.topicAdapter = topicAdapter;
			this.arr = arr;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(topicAdapter.context).inflate(R.layout.f_dynamic_grid_item, null);
				gridViewHolder = new ActiveTopicDetailGridViewHolder(this);
				gridViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(gridViewHolder);
			} else {
				gridViewHolder = (ActiveTopicDetailGridViewHolder) convertView.getTag();
			}
			LayoutParams params = null;
			switch (arr.size()) {
			case 1:
				// A single image is a square. For example, mWidth 720 gives 650 × 650 px. With two or
				// four images, cells are 325 px tall. With three or five or more, they are 216 px
				// tall.
				params = new LayoutParams((topicAdapter.mWidth - 70), (topicAdapter.mWidth - 70));
				break;
			case 2:
				params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 2);
				break;
			case 3:
				params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 3);
				break;
			case 4:
				params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 2);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			default:
				params = new LayoutParams(LayoutParams.MATCH_PARENT, (topicAdapter.mWidth - 70) / 3);
				break;

			}
			gridViewHolder.image.setLayoutParams(params);
			// Every grid image gets the same id, R.id.tag_img, plus keyed tags holding its
			// position and this adapter's whole image list. The row's other views carry only a
			// plain Integer position.
			gridViewHolder.image.setId(R.id.tag_img);
			gridViewHolder.image.setTag(R.id.tag_first, Integer.valueOf(position));
			gridViewHolder.image.setTag(R.id.tag_second, arr);
			gridViewHolder.image.setOnClickListener(topicAdapter.myOnClickListener);

			// Cells use the thumbnail entry of each map, not the compressed-image entry the list
			// adapters read.
			String url = arr.get(position).get("缩略图");

			ImageLoader.getInstance().displayImage(url, gridViewHolder.image, topicAdapter.options);
			return convertView;
		}

	}
}
