/*
 * Tab button click handler for DynamicFragment. Each instance keeps one page index and, on any
 * click, smoothly scrolls the fragment's ViewPager to it.
 */
package com.obrerel.fragment;

import android.view.View;

class DynamicTabClickListener
  implements View.OnClickListener
{
  final DynamicFragment fragment;
  int index = 0;

  public DynamicTabClickListener(DynamicFragment dynamicFragment, int tabIndex) {
    this.fragment = dynamicFragment;
    this.index = tabIndex;
  }

  @Override
  public void onClick(View v)
  {  
    fragment.viewPager.setCurrentItem(index,true);
  }
}
