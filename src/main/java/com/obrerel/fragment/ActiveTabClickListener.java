/*
 * Click handler for one of the two tab buttons on ActiveFragment. Each instance is bound to one
 * page index. On click it restyles the city and circle buttons so the tapped one gets the red
 * background and nav text colour while the other turns gray. It then smoothly scrolls the
 * fragment's ViewPager to its index.
 */
package com.obrerel.fragment;

import android.view.View;

import com.obrerel.R;

class ActiveTabClickListener
  implements View.OnClickListener
{
  final ActiveFragment fragment;
  int index = 0;

  public ActiveTabClickListener(ActiveFragment fragment, int current_index) {
    this.fragment = fragment;
    this.index = current_index;
  }

  @Override
  public void onClick(View v)
  {  
    switch(v.getId()){
        case R.id.btn_city:
        	fragment.circleButton.setTextColor(fragment.getResources().getColor(R.color.gray));
    	    fragment.circleButton.setBackgroundResource(R.drawable.btn_gray);
    	    fragment.cityButton.setTextColor(fragment.getResources().getColor(R.color.nav_txt));
		    fragment.cityButton.setBackgroundResource(R.drawable.btn_red);
            break;
        case R.id.btn_circle:
        	fragment.circleButton.setTextColor(fragment.getResources().getColor(R.color.nav_txt));
    	    fragment.circleButton.setBackgroundResource(R.drawable.btn_red);
    	    fragment.cityButton.setTextColor(fragment.getResources().getColor(R.color.gray));
		    fragment.cityButton.setBackgroundResource(R.drawable.btn_gray);
            break;
        // Any other view id skips the restyle but still moves the pager below.
        default:
            break;
    }
    fragment.viewPager.setCurrentItem(index,true);
  }
}
