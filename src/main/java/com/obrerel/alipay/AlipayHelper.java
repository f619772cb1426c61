/*
 * Static helpers. getOrderInfo lays out the order's fields as the quoted key=value list of the
 * mobile.securitypay.pay service, sign yields a base64 RSA signature of whatever string it is
 * given, and getSignType names that algorithm. A signature is valid only for the exact bytes
 * signed, so it must cover the order string unchanged.
 */
package com.obrerel.alipay;

import android.util.Base64;

import com.obrerel.pojo.AlipayInfo;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the order string of Alipay's mobile securitypay interface.
 */
public class AlipayHelper {
	// the merchant's PKCS#8 RSA private key, base64
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

	/**
	 * Each value sits between double quotes and the pairs join with &. The last four fields are
	 * constants, not taken from info.
	 */
	public static String getOrderInfo(AlipayInfo info) {
		return "partner=\"" + info.getPartner() + "\""
				+ "&seller_id=\"" + info.getSeller() + "\""
				+ "&out_trade_no=\"" + info.getOrdercode() + "\""
				+ "&subject=\"" + info.getSubject() + "\""
				+ "&body=\"" + info.getBody() + "\""
				+ "&total_fee=\"" + info.getTotalfee() + "\""
				+ "&notify_url=\"" + info.getNotifyurl() + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** SHA1withRSA signature of content, base64; "" when the key cannot be used. */
	public static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the base64 signature on one line with no inserted newlines.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
