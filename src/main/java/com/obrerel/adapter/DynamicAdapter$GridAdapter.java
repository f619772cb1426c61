package com.obrerel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the pictures of one row. It reads context, width, the click listener and image
 * options from the owning DynamicAdapter.
 */
public class DynamicAdapter$GridAdapter extends BaseAdapter {
    private List<HashMap<String, String>> arr;
    private DynamicGridViewHolder gridViewHolder;
    final DynamicAdapter dynamicAdapter;

    /**
     * arr is the list parsed from the row's picture JSON, and each entry is read by its "缩略图" key.
     */
    public DynamicAdapter$GridAdapter(DynamicAdapter dynamicAdapter, List arr) {
        this.dynamicAdapter = dynamicAdapter;
        this.arr = arr;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int i) {
        return arr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(dynamicAdapter.context).inflate(R.layout.f_dynamic_grid_item, null);
            gridViewHolder = new DynamicGridViewHolder(this);
            gridViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (DynamicGridViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams lp = null;
        // 70 px is taken off the width before dividing. With width 720, one image is 650 by 650,
        // two or four give cells 325 high, and three or five and more give 216 high.
        switch (arr.size()) {
            case 1:
                lp = new LinearLayout.LayoutParams((dynamicAdapter.mWidth - 70), (dynamicAdapter.mWidth - 70));

                break;
            case 2:
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (dynamicAdapter.mWidth - 70) / 2);

                break;
            case 3:
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (dynamicAdapter.mWidth - 70) / 3);
                break;
            case 4:
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (dynamicAdapter.mWidth - 70) / 2);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (dynamicAdapter.mWidth - 70) / 3);
                break;
        }
        gridViewHolder.image.setLayoutParams(lp);
        // The fixed id lets the shared listener tell a picture tap apart from the row's other
        // views, which carry only a position tag.
        gridViewHolder.image.setId(R.id.tag_img);
        gridViewHolder.image.setTag(R.id.tag_first, position);
        // Index and whole list go under separate keys, so the listener gets both the tapped
        // picture and its siblings.
        gridViewHolder.image.setTag(R.id.tag_second, arr);
        gridViewHolder.image.setOnClickListener(dynamicAdapter.myOnClickListener);
        String uri = arr.get(position).get("缩略图");
        // 添加列表中的缩略图
        ImageLoader.getInstance().displayImage(uri,
                gridViewHolder.image, dynamicAdapter.options);
        return convertView;
    }
}
