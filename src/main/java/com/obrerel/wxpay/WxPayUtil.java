/*
 * Builds the parts of a WeChat pay request: a random nonce, a timestamp in seconds and the
 * signature, with the nonce and signature both made by one MD5 hex helper.
 */
package com.obrerel.wxpay;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

/**
 * Nonce, timestamp and the MD5 app signature of a WeChat pay request.
 */
public class WxPayUtil {
	// the merchant's API key
	private static final String API_KEY = "YOUR_WECHAT_API_KEY";

	public static String genNonceStr() {
		// MD5 of a number from 0 to 9999, so always a 32-character lowercase hex string.
		return md5(String.valueOf(new Random().nextInt(10000)));
	}

	public static long genTimeStamp() {
		// Seconds, not milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/** params in key order, joined k=v&..., then &key=API key; MD5 in upper case. */
	public static String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : params) {
			sb.append(param.getName()).append('=').append(param.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		// The caller must pass params already in key order, since nothing here sorts them;
		// upper-casing only changes the hex letters.
		return md5(sb.toString()).toUpperCase();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff turns a signed byte into 0 to 255, and %02x keeps two digits each, for
				// example 0x0a prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
