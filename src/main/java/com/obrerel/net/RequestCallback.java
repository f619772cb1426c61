/*
 * A callback pair through which RequestFactory reports each reply or failure, along with the
 * caller's type number.
 */
package com.obrerel.net;

import com.android.volley.VolleyError;

/**
 * Reply of a RequestFactory request; type is the number the caller gave the factory.
 */
public interface RequestCallback {
	void onResponse(String response, int type);

	void onErrorResponse(VolleyError error, int type);
}
