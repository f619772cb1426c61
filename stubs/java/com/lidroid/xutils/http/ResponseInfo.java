// Stand-in for xUtils' ResponseInfo (HTTP helper library): a request's reply body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
