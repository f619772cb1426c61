package com.obrerel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obrerel.ui.active.ActiveTopicDetail;
import com.obrerel.util.CommonUtils;

class ActiveTopicItemClickListener  implements AdapterView.OnItemClickListener
{
  final ActiveTopic topic;

  ActiveTopicItemClickListener(ActiveTopic paramActiveTopic)
  {
    topic = paramActiveTopic;
  }

  @SuppressWarnings("unchecked")
@Override
public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
	  // Position n maps to items.get(n-1). The extra joins topic id and name with ';', e.g. id 7,
	  // name ab gives "7;ab".
	  if(paramInt<=topic.items.size()){
		  Intent localIntent = new Intent(
			        topic.getActivity(), ActiveTopicDetail.class);
			      CommonUtils.showLogs(String.valueOf(paramInt));
			      localIntent.putExtra("active_address", topic.items.get(paramInt-1).get("话题id")+";"+topic.items.get(paramInt-1).get("话题名称"));
			      topic.startActivity(localIntent);
	  }  
  }
}
