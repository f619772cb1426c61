/*
 * A Volley string request whose form fields are built when Volley asks for them, so the member
 * code is read from the system config at send time; it carries the ActiveDetail and the page to
 * fetch.
 */
package com.obrerel.ui.active;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.config.SystemConfigFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询活动报名信息的分页请求，提交自定义的参数
 */
class ActiveSignUpRequest extends StringRequest{
	final ActiveDetail detail;
	final int pageNumber;
	
	ActiveSignUpRequest(ActiveDetail activeDetail, int method, String url, Response.Listener listener,
			Response.ErrorListener errorListener, int pageNumber) {
		super(method, url, listener, errorListener);
		this.detail = activeDetail;
		this.pageNumber = pageNumber;
	}

	/**
	 * Volley calls getParams only for requests with a body, such as POST; pagesize is fixed at 10
	 * and pagecurrent is the page number given to the constructor.
	 */
	@Override
	protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("interface", "READDATA");
		params.put("method", "P活动报名_查询报名信息");
		params.put("活动ID", detail.activeInfo.get("活动id"));
		params.put("用户编码", SystemConfigFactory.getInstance(detail.context).getSystemConfig().getMemberSerialNumber());

		params.put("pagesize", "10");
		params.put("pagecurrent", String.valueOf(pageNumber));
		
		return params;
	}
}
