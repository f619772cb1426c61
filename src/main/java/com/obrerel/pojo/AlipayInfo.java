/*
 * A read-only holder for the Alipay payment fields, each kept as the unparsed string the server
 * sent, totalfee included.
 */
package com.obrerel.pojo;

/** What the server gives for paying an order with Alipay. */
public class AlipayInfo {
	private String partner, seller, ordercode, subject, body, totalfee, notifyurl;

	public String getPartner() {
		return partner;
	}

	public String getSeller() {
		return seller;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public String getNotifyurl() {
		return notifyurl;
	}
}
