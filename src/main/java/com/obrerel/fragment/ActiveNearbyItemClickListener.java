package com.obrerel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.active.ActiveDetail;

import java.io.Serializable;

class ActiveNearbyItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ActiveNearby nearby;

  ActiveNearbyItemClickListener(ActiveNearby paramActiveNearby)
  {
    nearby = paramActiveNearby;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
	  // List positions run one ahead of items indexes: position n opens items.get(n-1), so
	  // position 1 is the first item.
	  if(paramInt<=nearby.items.size()){
		  Intent localIntent = new Intent(
	        nearby.getActivity(), ActiveDetail.class);
	      // The whole row map is passed as a Serializable extra.
	      localIntent.putExtra("active_address", (Serializable)nearby.items.get(paramInt-1));
	      nearby.startActivity(localIntent);
	  }
    
  }
}
