/*
 * Handles taps on the nearby-activities list by mapping the tapped row to an entry of the owning
 * ActiveNearby's items and opening ActiveDetail with that entry as an extra.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.active.ActiveDetail;

class ActiveNearbyItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ActiveNearby nearby;

  ActiveNearbyItemClickListener(ActiveNearby nearby)
  {
    this.nearby = nearby;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
	  // Positions count from one here: row p reads items index p-1, so the guard admits positions
	  // up to items.size().
	  if(position<=nearby.items.size()){
		  Intent intent = new Intent(
	        nearby.getActivity(), ActiveDetail.class);
	      intent.putExtra("active_address", nearby.items.get(position-1));
	      nearby.startActivity(intent);
	  }
    
  }
}
