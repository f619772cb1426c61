/*
 * Shows activity messages held as string maps keyed by Chinese field names, with the title under
 * 消息标题 and the body under 消息内容. Rows are recycled, and a holder in each row's tag saves repeated
 * lookups.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrerel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each activity message to a mine_notify_item row: title and content.
 */
public class MineNotifyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Holds only the holder of the latest bind; getView reassigns it on every call.
     */
    private MineNotifyViewHolder viewHolder;

    public MineNotifyAdapter(Context context, ArrayList<HashMap<String, String>> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_notify_item, null);
            // Built once per inflated row and stored as the row's tag. The else branch reads it
            // back, which works only because every row this adapter inflates gets a holder.
            viewHolder = new MineNotifyViewHolder(this);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.notify_title);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.notify_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MineNotifyViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = data.get(position);
        viewHolder.titleText.setText(map.get("消息标题"));
        viewHolder.contentText.setText(map.get("消息内容"));
        return convertView;
    }
}
