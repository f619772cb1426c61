/*
 * Handles taps on the topic list by opening ActiveTopicDetail for the tapped topic of the owning
 * ActiveTopic.
 */
package com.obrerel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.util.CommonUtils;

class ActiveTopicItemClickListener  implements AdapterView.OnItemClickListener
{
  final ActiveTopic topic;

  ActiveTopicItemClickListener(ActiveTopic topic)
  {
    this.topic = topic;
  }

  @SuppressWarnings("unchecked")
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
	  if(position<=topic.items.size()){
		  Intent intent = new Intent(
			        topic.getActivity(), ActiveTopicDetail.class);
			      CommonUtils.showLogs(String.valueOf(position));
			      // Row p reads items index p-1. The extra packs the topic id and topic name into
			      // one string joined by a semicolon, e.g. id 12 and name abc give "12;abc".
			      intent.putExtra("active_address", topic.items.get(position-1).get("话题id")+";"+topic.items.get(position-1).get("话题名称"));
			      topic.startActivity(intent);
	  }  
  }
}
