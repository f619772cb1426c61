/*
 * Reply holder for goods open to return or after-sale. Results maps to a list in which each entry
 * has its order code, name, photo, unit price, quantity and state, all as strings.
 */
package com.obrerel.pojo.mine;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the member's order goods open to return/after-sale, under Results. */
public class RebackRes {
	@SerializedName("Results")
	private ArrayList<RebackOrderGoods> results;

	public ArrayList<RebackOrderGoods> getResults() {
		return results;
	}

	/** One ordered goods with its order code and state. */
	public static class RebackOrderGoods {
		/**
		 * state is raw text from the server; no state values are defined in this class.
		 */
		private String ordercode, goodsname, photoaddress, unitprice, qty, state;

		public String getOrdercode() {
			return ordercode;
		}

		public String getGoodsname() {
			return goodsname;
		}

		public String getPhotoaddress() {
			return photoaddress;
		}

		public String getUnitprice() {
			return unitprice;
		}

		public String getQty() {
			return qty;
		}

		public String getState() {
			return state;
		}
	}
}
