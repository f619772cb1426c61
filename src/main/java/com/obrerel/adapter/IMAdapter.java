/*
 * Shows a two-sided message list in which every row inflates both an incoming and an outgoing
 * layout. getView shows one side and hides the other by comparing the row's sender code with the
 * member serial number from SystemConfigFactory. The message text and avatar go to the visible
 * side, and the date is shown either way. Data is the list passed in, read by position, and view
 * references are cached in each row's tag.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.R;
import com.obrerel.config.SystemConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class IMAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Reused across calls; it holds the current row's holder only while getView runs.
     */
    private IMAdapterViewHolder viewHolder = null;

    public IMAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_item, null);
            viewHolder = new IMAdapterViewHolder(this);
            viewHolder.inAvatar = (ImageView) convertView.findViewById(R.id.image_in);
            viewHolder.outAvatar = (ImageView) convertView.findViewById(R.id.image_out);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.inText = (TextView) convertView.findViewById(R.id.msg_in);
            viewHolder.outText = (TextView) convertView.findViewById(R.id.msg_out);
            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.layout_in);
            viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_out);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (IMAdapterViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = data.get(position);
        // Every entry needs a "用户编码" value, since equals is called on it and a null would throw
        // NullPointerException. The config is fetched again for every bound row.
        if (map.get("用户编码").equals(SystemConfigFactory.getInstance(mContext).getSystemConfig().getMemberSerialNumber())) {
            // Both layouts are set on every bind because a recycled row may still show the other
            // side from its previous message.
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.outText.setText(map.get("私信内容"));
            ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.outAvatar);
        }else {
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.inText.setText(map.get("私信内容"));
            ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.inAvatar);
        }
        // The date is bound outside the branch, so both sides share one date view.
        viewHolder.dateText.setText(map.get("发送时间"));
        return convertView;
    }
}
