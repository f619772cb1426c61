// Stand-in for Umeng social's SinaSsoHandler (Sina Weibo sign-in).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5650);
	}
}
