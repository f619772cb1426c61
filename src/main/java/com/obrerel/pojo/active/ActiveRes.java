/*
 * Reply holder for store activities: the JSON key Results maps onto the list, and each entry
 * carries its own store.
 */
package com.obrerel.pojo.active;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the store activities under Results. */
public class ActiveRes {
	/**
	 * Maps the capitalised JSON key, which would not match the lower-case field name on its own.
	 */
	@SerializedName("Results")
	private ArrayList<ActiveInfo> results;

	public ArrayList<ActiveInfo> getResults() {
		return results;
	}

	/** An activity held at a store. */
	public static class ActiveInfo {
		private String activeid, activename, photoaddress, begintime, endtime;
		/**
		 * Can be null; StoreItemClickListener skips rows whose store is null.
		 */
		private StoreInfo store;

		public String getActiveid() {
			return activeid;
		}

		public String getActivename() {
			return activename;
		}

		public String getPhotoaddress() {
			return photoaddress;
		}

		public String getBegintime() {
			return begintime;
		}

		public String getEndtime() {
			return endtime;
		}

		public StoreInfo getStore() {
			return store;
		}
	}
}
