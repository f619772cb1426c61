// Stand-in for xUtils' HttpRequest (HTTP helper library): only its method names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
