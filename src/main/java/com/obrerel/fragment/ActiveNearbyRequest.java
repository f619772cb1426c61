/*
 * A Volley string request that asks the server for one page of activities of type "线下活动" on behalf
 * of ActiveNearby. Volley calls getParams when it builds the form body. Longitude, latitude and
 * member code come from the shared system config, reached through the nearby fragment's activity.
 * The page number given at construction becomes pagecurrent.
 */
package com.obrerel.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.config.SystemConfigFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 附近的活动网络请求
 *
 */
class ActiveNearbyRequest extends StringRequest {
	final ActiveNearby nearby;
	final int page;

	ActiveNearbyRequest(ActiveNearby nearby, int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener, int page) {
		super(method, url, listener, errorListener);
		this.nearby = nearby;
		this.page = page;
	}

	/**
	 * Page size is fixed at 10 and the keyword is empty. Because page is final, each later page
	 * needs a new request built with that page number, e.g. page 2 sends pagecurrent "2".
	 */
	@Override
	protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("interface", "READDATA");
		paramMap.put("method", "P活动信息_查询活动");
		paramMap.put("活动类型", "线下活动");
		paramMap.put("关键字", "");
		paramMap.put("经度", SystemConfigFactory.getInstance(
				nearby.getActivity()).getSystemConfig().getLng());
		paramMap.put("纬度", SystemConfigFactory.getInstance(
				nearby.getActivity()).getSystemConfig().getLat());
		paramMap.put(
				"用户编码",
				SystemConfigFactory.getInstance(nearby.getActivity())
						.getSystemConfig().getMemberSerialNumber());
		paramMap.put("pagesize", "10");
		paramMap.put("pagecurrent", String.valueOf(this.page));

		return paramMap;
	}
}
