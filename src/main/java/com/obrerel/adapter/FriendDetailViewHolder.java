/*
 * Holds fifteen row views and a final FriendDetailAdapter link. It has the DynamicViewHolder field
 * set plus downButton, and its fields are filled by whoever creates the holder.
 */
package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches every view of one row, so a recycled row skips lookups.
 */
final class FriendDetailViewHolder {
    final FriendDetailAdapter adapter;
    LinearLayout gridLayout;
    TextView topicText;
    TextView timeText;
    RelativeLayout contentLayout;
    TextView nameText;
    TextView contentText;
    TextView distanceText;
    Button followButton;
    TextView praiseText;
    TextView replyCountText;
    LinearLayout replyLayout;
    LinearLayout praiseLayout;
    /**
     * Typed as ImageView, so the view assigned here cannot be a Button.
     */
    ImageView downButton;
    ImageView badgeImage;

    ImageView headImage;

    FriendDetailViewHolder(FriendDetailAdapter friendDetailAdapter) {
        this.adapter = friendDetailAdapter;
    }

}
