// Stand-in for Umeng social's UMServiceFactory (third-party sign-in and share).
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
