/*
 * A store record that StoreItemClickListener passes to StoreRoute as a Serializable extra.
 */
package com.obrerel.pojo.active;

import java.io.Serializable;

/** A store; lat/lon are bd09ll degrees. */
public class StoreInfo implements Serializable {
	/**
	 * A fixed version number, so both sides agree on the class version without a computed one.
	 */
	private static final long serialVersionUID = 1L;
	private String storeid, storename, address, phone, lat, lon;

	public String getStoreid() {
		return storeid;
	}

	public String getStorename() {
		return storename;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
