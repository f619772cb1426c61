/*
 * Lists praise notices in mine_pub_item rows through a MyBaseAdapter subclass. getView inflates
 * once per row and keeps seven views in a MinePraiseViewHolder stored in the row tag. It then
 * fills the avatar, nickname, time and user-message text from the map, writes a fixed string into
 * the comment line and hides the reply button.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MinePraiseAdapter extends MyBaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Reassigned by every getView call; it keeps no per-row state between calls.
     */
    private MinePraiseViewHolder viewHolder;

    public MinePraiseAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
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
            viewHolder = new MinePraiseViewHolder(this);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.image_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.attentButton = (Button) convertView.findViewById(R.id.btn_attent);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.btn_reply);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MinePraiseViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = data.get(position);
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage);
        viewHolder.nameText.setText(map.get("用户昵称"));
        viewHolder.timeText.setText(map.get("消息时间"));
        // The comment line ignores the map and shows the same literal on every row.
        viewHolder.commentText.setText("赞了你");
        viewHolder.contentText.setText(map.get("用户消息内容"));
        // Only replyButton is hidden; attentButton is never touched, so it shows as the layout or
        // an earlier bind left it.
        viewHolder.replyButton.setVisibility(View.GONE);
        return convertView;
    }
}
