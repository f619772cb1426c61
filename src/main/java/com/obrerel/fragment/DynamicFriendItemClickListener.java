package com.obrerel.fragment;

import android.view.View;
import android.widget.AdapterView;

class DynamicFriendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DynamicFriend friend;

  DynamicFriendItemClickListener(DynamicFriend paramDynamicFriend)
  {
    friend = paramDynamicFriend;
  }

  /**
   * Item taps are received but do nothing; no screen is opened.
   */
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
  }
}
