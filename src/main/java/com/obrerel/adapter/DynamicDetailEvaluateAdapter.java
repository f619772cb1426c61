/*
 * Binds comment rows from a list of string maps into the dynamic_detail_item layout, reusing
 * inflated rows through a holder stored in the view tag. Each bind fills avatar, nickname, time
 * and comment text from the row map and tags the avatar with the row position for the listener
 * passed to the constructor.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 动态详情页的评论列表适配器
 *
 */
public class DynamicDetailEvaluateAdapter extends MyBaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    private DynamicDetailEvaluateViewHolder viewHolder;
    private View.OnClickListener onClickListener;

    /**
     * The list and listener are kept by reference; the listener is attached only to avatars.
     */
    public DynamicDetailEvaluateAdapter(Context context, ArrayList<HashMap<String, String>> data,
            View.OnClickListener onClickListener) {
        this.context = context;
        this.data = data;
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

        // Inflation and the view lookups run only for a new row; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_item, null);
            viewHolder = new DynamicDetailEvaluateViewHolder(this);
            // 评论人的头像
            viewHolder.headImage= (ImageView) convertView
                    .findViewById(R.id.item_image);
            // 评论人的名字
            viewHolder.nameText= (TextView) convertView.findViewById(R.id.name);
            // 评论内容
            viewHolder.contentText= (TextView) convertView.findViewById(R.id.content);
            // 点赞次数
            viewHolder.praiseText= (TextView) convertView.findViewById(R.id.item_praise);
            // 发布时间
            viewHolder.timeText= (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DynamicDetailEvaluateViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = data.get(position);

        // Reset on each bind, since a recycled row still carries the position it showed before.
        viewHolder.headImage.setTag(position);     // 位置
        viewHolder.headImage.setOnClickListener(onClickListener);
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);
        viewHolder.nameText.setText(map.get("用户昵称"));
        viewHolder.timeText.setText(map.get("评论时间"));
        viewHolder.contentText.setText(map.get("评论内容"));
        // The praise count view is always cleared, whatever the row map holds, so this adapter
        // never shows a count there.
        viewHolder.praiseText.setText("");
        return convertView;
    }


}
