/*
 * Binds comment-message maps into the shared mine_pub_item layout. getView inflates a row once and
 * caches seven views in a MineCommentViewHolder stored in the row tag. On every call it then fills
 * the avatar, nickname, time, message and user-message text from the map at that position. The
 * list is kept by reference and read only by index.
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

public class MineCommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Overwritten by each getView call; it is not a per-row store.
     */
    private MineCommentViewHolder viewHolder;

    public MineCommentAdapter(Context context, ArrayList<HashMap<String, String>> data) {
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
            viewHolder = new MineCommentViewHolder(this);
            // Holder field names differ from the view ids: contentText comes from R.id.comment and
            // replyText from R.id.content.
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.image_head);
            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.replyText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.attentButton = (Button) convertView.findViewById(R.id.btn_attent);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.btn_reply);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MineCommentViewHolder) convertView.getTag();
        }
        // A missing key returns null from the map, and the values are passed on to setText and
        // displayImage unchecked.
        HashMap<String, String> map = data.get(position);
        // The avatar is loaded without display options, so ImageLoader's configured defaults
        // apply.
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.avatar);
        viewHolder.nicknameText.setText(map.get("用户昵称"));
        viewHolder.timeText.setText(map.get("消息时间"));
        viewHolder.contentText.setText(map.get("消息内容"));
        viewHolder.replyText.setText(map.get("用户消息内容"));
        // The reply button is hidden on every row. attentButton is never changed here and keeps its
        // layout state.
        viewHolder.replyButton.setVisibility(View.GONE);
        return convertView;
    }
}
