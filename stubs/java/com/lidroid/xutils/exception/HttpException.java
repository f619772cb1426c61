// Stand-in for xUtils' HttpException (HTTP helper library): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
