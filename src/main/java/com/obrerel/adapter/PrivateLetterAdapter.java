/*
 * Lists private-letter conversations in mine_pub_item rows. Each new row gets a
 * PrivateLetterViewHolder with eight views, including an extra ImageView from R.id.btn_down,
 * stored in the row tag. Binding fills the avatar, nickname, last-send time and last-send content
 * from the map, then hides the down button and the second text line.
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

public class PrivateLetterAdapter extends MyBaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Shared scratch for getView; each call replaces it.
     */
    private PrivateLetterViewHolder viewHolder;

    public PrivateLetterAdapter(Context context, ArrayList<HashMap<String, String>> data) {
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
            viewHolder = new PrivateLetterViewHolder(this);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.image_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.attentButton = (Button) convertView.findViewById(R.id.btn_attent);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.btn_reply);
            // The view with id btn_down must be an ImageView in mine_pub_item, or this cast throws
            // ClassCastException.
            viewHolder.downButton = (ImageView) convertView.findViewById(R.id.btn_down);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (PrivateLetterViewHolder) convertView.getTag();
        }
        // Entries are read with the "最后发送时间" and "最后发送内容" keys, not the "消息时间" and "消息内容" keys
        // that the other mine_pub_item adapters use.
        HashMap<String, String> map = data.get(position);
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage);
        viewHolder.nameText.setText(map.get("用户昵称"));
        viewHolder.timeText.setText(map.get("最后发送时间"));
        viewHolder.commentText.setText(map.get("最后发送内容"));
        // downButton and contentText are hidden on every bind. attentButton and replyButton are
        // never changed here.
        viewHolder.downButton.setVisibility(View.GONE);
        viewHolder.contentText.setVisibility(View.GONE);
        return convertView;
    }

}
