// Stand-in for Umeng social's SocializeException (third-party sign-in and share): a failed call.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
