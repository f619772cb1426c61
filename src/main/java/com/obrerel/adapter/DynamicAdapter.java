/*
 * Binds a list of post rows, each a HashMap of string fields keyed by Chinese names, into the
 * f_dynamic_item layout, and builds an image grid under each row from a JSON list stored in the
 * row's 图片信息 entry. getView reuses inflated rows through a holder kept in the view tag and
 * rewrites every text, visibility and size on each bind. It also tags the clickable views with the
 * row position for the one listener passed in. The nested GridAdapter fills each grid cell and
 * sizes it from the same mWidth that sizes the grid layout. It reaches context, listener and image
 * options through the outer adapter it is given.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrerel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态适配器
 *
 */
public class DynamicAdapter extends MyBaseAdapter {
    Context context;
    /**
     * Reassigned on every getView call to the holder of the row being bound; each path assigns it
     * before use, so no value carries over between calls.
     */
    private DynamicViewHolder viewHolder;
    /**
     * Parsed image list of the most recently bound row, overwritten on each bind; each grid keeps
     * its own list through its GridAdapter.
     */
    private List<HashMap<String, String>> arrs;
    private ArrayList<HashMap<String, String>> data;
    private GridView gridView;
    private GridAdapter adapter;
    /**
     * Shared by the row views here and, through GridAdapter, by every grid image.
     */
    View.OnClickListener myOnClickListener;
    /**
     * Row width treated as pixels, since it goes straight into LayoutParams; every grid layout
     * height and cell size below is derived from it.
     */
    int mWidth;
    private Gson gson;

    /**
     * The caller's list is kept by reference, not copied, so later edits to it change what
     * getCount and getView report. One Gson instance is reused for every row's image JSON.
     */
    public DynamicAdapter(Context context, ArrayList<HashMap<String, String>> data, int width, View.OnClickListener myOnClickListener) {
        this.context = context;
        this.data = data;
        this.mWidth = width;
        this.myOnClickListener = myOnClickListener;
        gson = new Gson();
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
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no recycled row, inflate one and cache its child views in a holder stored as the
        // view tag, so later binds of that row skip the lookups.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.f_dynamic_item, null);
            viewHolder = new DynamicViewHolder(this);

            viewHolder.gridLayout = (LinearLayout) convertView.findViewById(R.id.grid_layout);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.txt_distance);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            viewHolder.topicText = (TextView) convertView.findViewById(R.id.txt_topic);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.replyCountText = (TextView) convertView.findViewById(R.id.num_evaluate);
            viewHolder.praiseText = (TextView) convertView.findViewById(R.id.num_praise);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.btn_evaluate);
            viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.btn_praise);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.badgeImage = (ImageView) convertView.findViewById(R.id.img_local);
            viewHolder.followButton = (Button) convertView.findViewById(R.id.btn_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DynamicViewHolder) convertView.getTag();
        }
        // Tags and listeners are reset on every bind because a recycled row still carries the
        // position it last showed; the listener can read the current row index back with getTag.
        viewHolder.topicText.setTag(position);
        viewHolder.topicText.setOnClickListener(myOnClickListener);
        viewHolder.contentText.setTag(position);
        viewHolder.contentText.setOnClickListener(myOnClickListener);
        viewHolder.replyLayout.setTag(position);
        viewHolder.replyLayout.setOnClickListener(myOnClickListener);
        viewHolder.praiseLayout.setTag(position);
        viewHolder.praiseLayout.setOnClickListener(myOnClickListener);
        viewHolder.headImage.setTag(position);
        viewHolder.headImage.setOnClickListener(myOnClickListener);
        viewHolder.followButton.setTag(position);
        viewHolder.followButton.setOnClickListener(myOnClickListener);
        HashMap<String, String> map = data.get(position);
        // The avatar URL comes from 用户头像 and is drawn with the options field inherited from the
        // base class.
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);

        viewHolder.nameText.setText(map.get("用户昵称"));
        // Only an exact empty string hides the content block; a missing key gives null, which does
        // not equal "", so the block stays visible.
        if ("".equals(map.get("消息内容"))) {
            viewHolder.contentLayout.setVisibility(View.GONE);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
        }
        viewHolder.topicText.setText(map.get("话题名称"));
        // Topic name and message are joined with no separator: topic "A" and message "B" show as
        // "AB".
        viewHolder.contentText.setText(map.get("话题名称") + map.get("消息内容"));
        viewHolder.timeText.setText(map.get("发表时间"));
        // The distance view shows the 认证名称 value, and the same value decides the badge just below.
        viewHolder.distanceText.setText(map.get("认证名称"));
        viewHolder.replyCountText.setText(map.get("评论次数"));
        viewHolder.praiseText.setText(map.get("点赞次数"));
        // As with the content block, only "" hides the badge; a missing key leaves it visible.
        if("".equals(map.get("认证名称"))){
            viewHolder.badgeImage.setVisibility(View.GONE);
        }else{
            viewHolder.badgeImage.setVisibility(View.VISIBLE);
        }
        // Each of the three branches sets visibility itself, so a recycled row never keeps an
        // earlier row's button state; any value other than the two exact strings, null included,
        // hides the button.
        if ("已关注".equals(map.get("是否关注"))) {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal_red);
            viewHolder.followButton.setTextColor(context.getResources().getColor(R.color.main_title));
            viewHolder.followButton.setText("已关注");
        } else if ("未关注".equals(map.get("是否关注"))) {
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setBackgroundResource(R.drawable.btn_normal);
            viewHolder.followButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            viewHolder.followButton.setText("关注");
        } else {
            viewHolder.followButton.setVisibility(View.GONE);
        }
        // 添加图片信息
        viewHolder.gridLayout.removeAllViews();
        // The grid layout was emptied just before this, so a recycled row never keeps the previous
        // row's grid. A fresh GridView is built on each bind.
        if (!"".equals(map.get("图片信息"))) {
            // A missing key passes null to Gson, which returns null, so the grid layout collapses
            // through the inner else branch.
            arrs = gson.fromJson(map.get("图片信息"), new DynamicListTypeToken(this).getType());
            // Malformed JSON makes fromJson throw rather than return null, and nothing here
            // catches it; only null or an empty list reaches the collapse branch.
            if (arrs != null && arrs.size() > 0) {
                // A new GridView is created on each bind instead of being kept in the holder, and
                // it is added to the emptied grid layout at the end of this block.
                gridView = new GridView(context);
                gridView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setSelector(android.R.color.transparent);
                // 5 dp becomes pixels through the display density and is cast down to int: at
                // density 2.0 that is 10 px, and at 1.5 it is 7.5 truncated to 7.
                gridView.setVerticalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                gridView.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                // Leftover width is spread across the columns, so the column count alone fixes
                // each cell's width.
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                LinearLayout.LayoutParams lp;
                // Grid layout height follows the image count. With width 720: 2 images give 360, 3 give
                // 240, 4 use a 2x2 grid 720 high, 5 or 6 give 720/3*2 = 480, and 7 or more give
                // 720. The division happens before the multiply, so width 721 still gives 480.
                switch (arrs.size()) {
                    // A single image gets one column; the grid layout wraps its width and fills
                    // its parent's height, unlike the fixed heights of the other cases.
                    case 1:
                        gridView.setNumColumns(1);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        break;
                    case 2:
                        gridView.setNumColumns(2);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth / 2);

                        break;
                    case 3:
                        gridView.setNumColumns(3);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth / 3);
                        break;
                    case 4:
                        gridView.setNumColumns(2);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth);

                        break;
                    case 5:
                    case 6:
                        gridView.setNumColumns(3);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth / 3 * 2);

                        break;
                    case 7:
                    case 8:
                    case 9:
                        gridView.setNumColumns(3);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth);
                        break;
                    // More than nine images are laid out like seven to nine: three columns and a
                    // grid layout as high as mWidth.
                    default:
                        gridView.setNumColumns(3);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth);
                        break;
                }
                // The size goes on the grid layout, not the grid, so it replaces whatever
                // size a recycled row left there.
                viewHolder.gridLayout.setLayoutParams(lp);
                // Passing this lets the new adapter read context, mWidth, the listener and the
                // image options of the outer adapter.
                adapter = new GridAdapter(this, arrs);
                gridView.setAdapter(adapter);
                viewHolder.gridLayout.addView(gridView);
            } else {
                // Zero by zero collapses the grid layout when the list parses to nothing or is empty.
                viewHolder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        } else {
            // An exact empty 图片信息 value collapses the grid layout without parsing anything.
            viewHolder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        return convertView;
    }

    /**
     * Being static, it holds no implicit outer reference and reaches the outer adapter's state
     * through the dynamicAdapter field; each instance serves one row's image list.
     */
    public static class GridAdapter extends BaseAdapter {
        private List<HashMap<String, String>> arr;
        /**
         * Reassigned on every getView call, like the outer adapter's viewHolder.
         */
        private DynamicGridViewHolder gridViewHolder;
        final DynamicAdapter dynamicAdapter;

        public GridAdapter(DynamicAdapter dynamicAdapter, List<HashMap<String, String>> arr) {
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
            // Same recycling as the outer getView: f_dynamic_grid_item is inflated once per cell
            // view and its ImageView is kept in a holder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(dynamicAdapter.context).inflate(R.layout.f_dynamic_grid_item, null);
                gridViewHolder = new DynamicGridViewHolder(this);
                gridViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (DynamicGridViewHolder) convertView.getTag();
            }
            // Every case, default included, assigns lp, so the null start value is never passed
            // on.
            LinearLayout.LayoutParams lp = null;
            // 70 px is taken off the width before dividing. With width 720, one image is 650 by 650,
            // two or four give cells 325 high, and three or five and more give 216 high.
            switch (arr.size()) {
                case 1:
                    // Only a single image gets a fixed square width; every other case fills the
                    // cell width and fixes only the height.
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
            // The view id is replaced by R.id.tag_img on each bind; the holder keeps the
            // reference, so losing the R.id.image id does not affect later binds.
            gridViewHolder.image.setId(R.id.tag_img);
            // Grid images carry keyed tags instead of the plain row index the row views carry: the
            // cell position and the whole image list can be read back from the clicked view, but
            // no row index is stored.
            gridViewHolder.image.setTag(R.id.tag_first, position);
            gridViewHolder.image.setTag(R.id.tag_second, arr);
            gridViewHolder.image.setOnClickListener(dynamicAdapter.myOnClickListener);
            // The thumbnail URL is this cell's 缩略图 entry; a missing key yields null.
            String uri = arr.get(position).get("缩略图");
            // 添加列表中的缩略图
            ImageLoader.getInstance().displayImage(uri,
                    gridViewHolder.image, dynamicAdapter.options);
            return convertView;
        }
    }
}
