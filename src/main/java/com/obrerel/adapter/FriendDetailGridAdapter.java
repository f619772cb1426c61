/*
 * Fills grid cells with thumbnails for one FriendDetailAdapter row. getView inflates or recycles a
 * cell and sizes its image from the list's length. It then tags the image with its position and
 * the whole list, attaches the parent's shared click listener, and asks ImageLoader to load the
 * thumbnail URI with the parent's display options. The parent's context, mWidth, options and
 * myOnClickListener are read on every call, so they must be set before the grid is shown. The list
 * is held by reference, so later changes to it are seen by the next getCount and getView.
 */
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

class FriendDetailGridAdapter extends BaseAdapter {
    final FriendDetailAdapter adapter;

    /**
     * Scratch slot shared across calls. Each getView overwrites it, so it refers to the current
     * cell only while that call runs.
     */
    FriendDetailGridViewHolder holder = null;

    /**
     * Held as passed, not copied; a null list makes getCount throw.
     */
    List<HashMap<String, String>> items;

    /**
     * Each entry of items is read by its "缩略图" key.
     */
    FriendDetailGridAdapter(FriendDetailAdapter friendDetailAdapter, List<HashMap<String, String>> items) {
        this.adapter = friendDetailAdapter;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated and its ImageView found once. The holder goes in the view's tag
        // so recycled cells skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(adapter.context).inflate(R.layout.f_dynamic_grid_item, null);
            holder = new FriendDetailGridViewHolder(this);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            // Assumes every recycled view came from this adapter, so its tag is a
            // FriendDetailGridViewHolder; otherwise the cast throws ClassCastException.
            holder = (FriendDetailGridViewHolder) convertView.getTag();
        }
        // Image size depends on how many images the grid shows
        LinearLayout.LayoutParams params;
        // With mWidth 1080, one item gets 1010 x 1010. Two or four items get full width and
        // height 505. Three, or five and more, get height 336, truncated from 336.67.
        switch (items.size()) {
            // Only the single-image case fixes the width; every other case fills the parent's
            // width. Cases 5 through 9 repeat the default, so changing the small-cell height means
            // editing each of those branches.
            case 1:
                params = new LinearLayout.LayoutParams(adapter.mWidth - 70, adapter.mWidth - 70);
                break;
            case 2:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 2);
                break;
            case 3:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            case 4:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 2);
                break;
            case 5:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            case 6:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            case 7:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            case 8:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            case 9:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
            default:
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (adapter.mWidth - 70) / 3);
                break;
        }
        // Params are reassigned on every bind, so a recycled cell picks up the size for the
        // current list length.
        holder.image.setLayoutParams(params);
        // The image's id is replaced here, so after the first bind the view can no longer be found
        // by R.id.image. Only the cached holder reference keeps it reachable.
        holder.image.setId(R.id.tag_img);
        // Position and list go into keyed tags, so one listener shared by every cell can get both
        // back from whichever view was clicked.
        holder.image.setTag(R.id.tag_first, Integer.valueOf(position));
        holder.image.setTag(R.id.tag_second, items);
        holder.image.setOnClickListener(adapter.myOnClickListener);
        // Each entry is expected to hold the "缩略图" key; a missing key yields a null URI for
        // ImageLoader.
        String uri = items.get(position).get("缩略图");
        ImageLoader.getInstance().displayImage(uri, holder.image, adapter.options);
        return convertView;
    }
}
