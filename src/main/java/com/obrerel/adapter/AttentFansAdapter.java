/*
 * Shows a list of users, each with an avatar, a nickname and a follow button, built from a list of
 * string maps. A state string given at construction applies to every row and picks the button
 * label when the users are not mutual followers. Views are cached in a holder on each row's tag.
 * It extends BaseAdapter directly and loads avatars without extra display options. The button
 * carries its row position and its shown label as keyed tags for one shared click listener.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AttentFansAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	private OnClickListener onClickListener;
	private AttentFansViewHolder viewHolder;
	private String state;
	public AttentFansAdapter(Context context, ArrayList<HashMap<String, String>> data, String state, OnClickListener onClickListener) {
		this.context = context;
		this.data = data;
		this.state = state;
		this.onClickListener = onClickListener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_fans_item, null);
			viewHolder = new AttentFansViewHolder(this);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.image_head);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.followButton = (Button) convertView.findViewById(R.id.btn_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AttentFansViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> map = data.get(position);
		viewHolder.nameText.setText(map.get("用户昵称"));
		ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage);
		// Mutual following wins over state: a row whose relation is the followed value shows the
		// mutual label in red style. Otherwise, state "attent" shows the followed label, and any
		// other state, including null, shows the follow label. So with state "attent" and an empty
		// relation, the label reads 已关注.
		if ("已关注".equals(map.get("相互关系"))) {
			viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal_red);
			viewHolder.followButton.setTextColor(context.getResources().getColor(R.color.main_title));
			viewHolder.followButton.setText("互相关注");
		} else if ("attent".equals(state)) {
			viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal);
			viewHolder.followButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			viewHolder.followButton.setText("已关注");
		} else {
			viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal);
			viewHolder.followButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			viewHolder.followButton.setText("关注");
		}
		viewHolder.followButton.setTag(R.id.tag_first, Integer.valueOf(position));
		// The label is read back from the button after the branch above, so the listener receives
		// exactly the text shown.
		viewHolder.followButton.setTag(R.id.tag_second, viewHolder.followButton.getText().toString());
		viewHolder.followButton.setOnClickListener(onClickListener);
		return convertView;
	}

}
