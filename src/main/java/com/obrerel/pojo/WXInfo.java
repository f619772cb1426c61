/*
 * Holds the order code and total fee for a WeChat payment, both as strings.
 */
package com.obrerel.pojo;

/** What the server gives for paying an order with WeChat. */
public class WXInfo {
	private String ordercode, totalfee;

	public String getOrdercode() {
		return ordercode;
	}

	public String getTotalfee() {
		return totalfee;
	}
}
