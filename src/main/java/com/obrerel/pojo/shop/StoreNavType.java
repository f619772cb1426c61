package com.obrerel.pojo.shop;

/** A goods type of the shop tab. */
public class StoreNavType {
	private String typename, typecode;

	public String getTypename() {
		return typename;
	}

	public String getTypecode() {
		return typecode;
	}
}
