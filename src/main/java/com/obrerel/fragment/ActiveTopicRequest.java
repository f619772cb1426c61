/*
 * A Volley string request that fetches one page of activities of type "线上活动" on behalf of
 * ActiveTopic. Volley calls getParams when it builds the form body. Location and member code are
 * read from the shared system config through the topic fragment's activity. Page size is fixed at
 * 10, and pagecurrent is the page passed to the constructor.
 */
package com.obrerel.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.config.SystemConfigFactory;

import java.util.HashMap;
import java.util.Map;

class ActiveTopicRequest extends StringRequest
{
  final ActiveTopic topic;
  final int page;

  ActiveTopicRequest(ActiveTopic topic, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, int page)
  {
    super(method, url, listener, errorListener);
    this.topic = topic;
    this.page = page;
  }

  /**
   * This differs from the nearby query only in the activity type value; both use the same server
   * method and paging fields.
   */
  @Override
  protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
  {
	  Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("interface", "READDATA");
		paramMap.put("method", "P活动信息_查询活动");
		paramMap.put("活动类型", "线上活动");
		paramMap.put("关键字", "");
		paramMap.put("经度", SystemConfigFactory.getInstance(
				topic.getActivity()).getSystemConfig().getLng());
		paramMap.put("纬度", SystemConfigFactory.getInstance(
				topic.getActivity()).getSystemConfig().getLat());
		paramMap.put(
				"用户编码",
				SystemConfigFactory.getInstance(topic.getActivity())
						.getSystemConfig().getMemberSerialNumber());
		paramMap.put("pagesize", "10");
		paramMap.put("pagecurrent", String.valueOf(this.page));
		
		return paramMap;
  }
}
