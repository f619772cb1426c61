/*
 * Binds post rows into the same f_dynamic_item layout that DynamicAdapter uses, with the same
 * holder-in-tag recycling, position tags on the clickable views and a JSON image grid under each
 * row. It differs in a few ways: distance, follow button and badge are always cleared or hidden,
 * and a down button is shown when the constructor's state is "mine". Its grid is also centred and
 * wraps a single image in both directions. Grid cells are filled by FriendDetailGridAdapter, which
 * receives this adapter and the row's parsed image list.
 */
package com.obrerel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 好友详情页的动态适配器
 *
 */
public class FriendDetailAdapter extends MyBaseAdapter {
    Context context;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private FriendDetailViewHolder viewHolder;
    /**
     * Parsed image list of the latest bound row; each grid keeps its own list through its adapter.
     */
    private List<HashMap<String, String>> arrs;
    private ArrayList<HashMap<String, String>> data;
    private GridView gridView;
    private FriendDetailGridAdapter adapter;
    /**
     * Attached to every clickable row view, the down button included.
     */
    View.OnClickListener myOnClickListener;
    int mWidth;
    /**
     * Assigned only in the constructor and compared only with "mine", so every row of one adapter
     * takes the same down-button path.
     */
    private String state;
    Gson gson;

    /**
     * The parameter order differs from DynamicAdapter: the listener comes before the width here,
     * followed by state. The list is kept by reference.
     */
    public FriendDetailAdapter(Context context, ArrayList<HashMap<String, String>> data, View.OnClickListener myOnClickListener,
                               int mWidth, String state) {
        this.context = context;
        this.data = data;
        this.myOnClickListener = myOnClickListener;
        this.mWidth = mWidth;
        this.state = state;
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
        // The position doubles as the id, so ids follow list order, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view lookups run only when no recycled row is supplied; inflating with a null parent
        // skips the root's XML layout_ attributes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.f_dynamic_item, null);
            viewHolder = new FriendDetailViewHolder(this);

            viewHolder.gridLayout = (LinearLayout) convertView
                    .findViewById(R.id.grid_layout);
            // 昵称
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            // 是否关注
            viewHolder.followButton = (Button) convertView.findViewById(R.id.btn_state);
            // 距离
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.txt_distance);
            // 时间
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            // 消息
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            // 话题
            viewHolder.topicText = (TextView) convertView.findViewById(R.id.txt_topic);
            // 评论
            viewHolder.replyCountText = (TextView) convertView.findViewById(R.id.num_evaluate);
            // 点赞次数
            viewHolder.praiseText = (TextView) convertView.findViewById(R.id.num_praise);
            // 点赞
            viewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.btn_praise);
            // 评论
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.btn_evaluate);
            // 头像
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.badgeImage = (ImageView) convertView.findViewById(R.id.img_local);
            viewHolder.downButton = (ImageView) convertView.findViewById(R.id.btn_down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendDetailViewHolder) convertView.getTag();
        }
        // Tags are reset on each bind because recycled rows still carry their old position; the
        // listener can read the current index back with getTag.
        viewHolder.topicText.setTag(position);
        viewHolder.topicText.setOnClickListener(myOnClickListener);
        viewHolder.contentText.setTag(position);
        viewHolder.contentText.setOnClickListener(myOnClickListener);
        viewHolder.replyLayout.setTag(position);
        viewHolder.replyLayout.setOnClickListener(myOnClickListener);
        viewHolder.downButton.setTag(position);
        viewHolder.downButton.setOnClickListener(myOnClickListener);
        viewHolder.praiseLayout.setTag(position);
        viewHolder.praiseLayout.setOnClickListener(myOnClickListener);
        viewHolder.headImage.setOnClickListener(myOnClickListener);

        HashMap<String, String> map = data.get(position);
        // The avatar is drawn from 用户头像 with the options field inherited from the base class.
        ImageLoader.getInstance().displayImage(map.get("用户头像"), viewHolder.headImage, options);
        viewHolder.nameText.setText(map.get("用户昵称"));
        viewHolder.topicText.setText(map.get("话题名称"));
        // Only an exact empty string hides the content block; a missing key gives null and leaves
        // it visible.
        if ("".equals(map.get("消息内容"))) {
            viewHolder.contentLayout.setVisibility(View.GONE);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
        }
        // Topic and message are joined with no separator: "A" and "B" show as "AB".
        viewHolder.contentText.setText(map.get("话题名称") + map.get("消息内容"));
        viewHolder.timeText.setText(map.get("发表时间"));
        viewHolder.replyCountText.setText(map.get("评论次数"));
        viewHolder.praiseText.setText(map.get("点赞次数"));
        // These three views are cleared or hidden on every bind, whatever the row map holds, so no
        // row shows distance, follow state or badge.
        viewHolder.distanceText.setText("");
        viewHolder.followButton.setVisibility(View.GONE);
        viewHolder.badgeImage.setVisibility(View.GONE);
        // Only an exact "mine" shows the down button; for any other state this method never
        // touches its visibility, so it keeps the visibility it was inflated with.
        if ("mine".equals(state)) {
            viewHolder.downButton.setVisibility(View.VISIBLE);
        }
        // 添加图片信息
        viewHolder.gridLayout.removeAllViews();
        // A missing key makes Gson return null, which sends the grid layout to the zero-size branch.
        if (!"".equals(map.get("图片信息"))) {
            // The target type comes from FriendDetailListTypeToken; malformed JSON makes Gson
            // throw, and this method does not catch it.
            arrs = gson.fromJson(map.get("图片信息"), new FriendDetailListTypeToken(this).getType());
            if (arrs != null && arrs.size() > 0) {
                gridView = new GridView(context);
                gridView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setSelector(android.R.color.transparent);
                // The same 5 dp spacing as DynamicAdapter, converted through the display density
                // and truncated to int.
                gridView.setVerticalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                gridView.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // Centre gravity is set only in this adapter's grid, not in DynamicAdapter's.
                gridView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp;
                switch (arrs.size()) {
                    // A single image wraps in both directions, while DynamicAdapter fills the
                    // parent's height in this case.
                    case 1:
                        gridView.setNumColumns(1);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        break;
                    // Heights for two or more images match DynamicAdapter. With width 720 they are
                    // 360 for two, 240 for three, 720 for four, 480 for five or six, and 720 for
                    // seven and above.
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
                    // More than nine images are laid out like seven to nine: three columns, mWidth
                    // high.
                    default:
                        gridView.setNumColumns(3);
                        lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mWidth);
                        break;
                }
                // The grid layout takes the new size on each bind, replacing the size left by a
                // recycled row.
                viewHolder.gridLayout.setLayoutParams(lp);
                // A new grid adapter is made on each bind, given this adapter and this row's
                // parsed list.
                adapter = new FriendDetailGridAdapter(this, arrs);
                gridView.setAdapter(adapter);
                viewHolder.gridLayout.addView(gridView);
            } else {
                // Zero by zero collapses the grid layout when the parsed list is null or empty.
                viewHolder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        } else {
            // An exact empty 图片信息 value collapses the grid layout without parsing.
            viewHolder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        return convertView;
    }
}
