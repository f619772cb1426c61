/*
 * Wraps one API call. getStringRequest builds a Volley form POST to the configured server URL,
 * with this object as both listeners. Replies and failures are forwarded to the callback, tagged
 * with type.
 */
package com.obrerel.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrerel.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form POST to the API server. The reply goes to onResponse; a failure goes to
 * onErrorResponse and then to onResponse with "" (the screens show "no connection" on "").
 */
public class RequestFactory implements Response.Listener<String>, Response.ErrorListener {
	private final int type;
	private final RequestCallback callback;

	public RequestFactory(Context context, int type, RequestCallback callback) {
		this.type = type;
		this.callback = callback;
	}

	public StringRequest getStringRequest(HashMap<String, String> params) {
		final Map<String, String> form = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values become empty strings, so the form encoder never receives a null.
			form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		// The returned request is not sent until it is added to a queue, such as the one
		// RequestQueueManager holds.
		return new StringRequest(Request.Method.POST, AppConfig.getServerUrl(), this, this) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}
		};
	}

	@Override
	public void onResponse(String response) {
		callback.onResponse(response, type);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		callback.onErrorResponse(error, type);
		// A failing call therefore reaches onResponse exactly once, after onErrorResponse.
		callback.onResponse("", type);
	}
}
