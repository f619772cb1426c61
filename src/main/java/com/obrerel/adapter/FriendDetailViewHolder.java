package com.obrerel.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches every view of one row, including three image slots, an image container and a reply
 * layout, so a recycled row skips lookups.
 */
final class FriendDetailViewHolder {
    final FriendDetailAdapter adapter;
    LinearLayout headerLayout;
    TextView titleText;
    TextView timeText;
    RelativeLayout bottomLayout;
    TextView nameText;
    TextView countText;
    TextView contentText;
    Button followButton;
    TextView praiseText;
    TextView replyCountText;
    LinearLayout replyLayout;
    LinearLayout imageContainer;
    ImageView imageOne;
    ImageView imageTwo;

    ImageView imageThree;

    FriendDetailViewHolder(FriendDetailAdapter friendDetailAdapter) {
        this.adapter = friendDetailAdapter;
    }

}
