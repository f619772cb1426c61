/*
 * An item click listener bound to a DynamicFriend fragment. Its onItemClick body is empty, so
 * tapping a row starts no action.
 */
package com.obrerel.fragment;

import android.view.View;
import android.widget.AdapterView;

class DynamicFriendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final DynamicFriend friend;

  DynamicFriendItemClickListener(DynamicFriend dynamicFriend)
  {
    friend = dynamicFriend;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
  }
}
