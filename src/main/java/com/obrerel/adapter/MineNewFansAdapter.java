/*
 * Binds new-follower messages into mine_pub_item rows, with views cached in a
 * MineNewFansViewHolder kept in the row tag. The click listener is supplied by the caller and
 * attached to each row's follow button, together with its position and label. Each getView hides
 * the content text and the follow button, then fills the avatar, nickname, time and message text
 * from the map at that position.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MineNewFansAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    private MineNewFansViewHolder viewHolder;
    /**
     * A caller-owned listener shared by every row; the adapter only attaches it.
     */
    private View.OnClickListener onClickListener;

    public MineNewFansAdapter(Context context,ArrayList<HashMap<String, String>> data,View.OnClickListener onClickListener) {
        this.context = context;
        this.data = data;
        this.onClickListener =  onClickListener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_pub_item, null);
            viewHolder = new MineNewFansViewHolder(this);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.image_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.attentButton = (Button) convertView.findViewById(R.id.btn_attent);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.btn_reply);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MineNewFansViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = data.get(position);
        // Hidden on each bind, so rows never show the second text line. replyButton is left as the
        // layout set it.
        viewHolder.contentText.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage);
        viewHolder.nameText.setText(map.get("用户昵称"));
        viewHolder.timeText.setText(map.get("消息时间"));
        viewHolder.commentText.setText(map.get("消息内容"));
        viewHolder.attentButton.setVisibility(View.GONE);
        // tag_first holds the position boxed as an Integer, so a listener shared by all rows can
        // tell which row the button belongs to.
        viewHolder.attentButton.setTag(R.id.tag_first, position);
        // tag_second stores the button's label as it reads at bind time. No code here changes that
        // label, so it is whatever the layout or an earlier change left.
        viewHolder.attentButton.setTag(R.id.tag_second, viewHolder.attentButton.getText().toString());
        viewHolder.attentButton.setOnClickListener(onClickListener);
        return convertView;
    }

}
