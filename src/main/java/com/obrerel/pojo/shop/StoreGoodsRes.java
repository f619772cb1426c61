/*
 * Reply holder mapping the JSON key Results onto the list of shop goods.
 */
package com.obrerel.pojo.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the StoreGoods rows under Results. */
public class StoreGoodsRes {
	/**
	 * If the reply lacks Results, the list stays null.
	 */
	@SerializedName("Results")
	private ArrayList<StoreGoods> results;

	public ArrayList<StoreGoods> getResults() {
		return results;
	}
}
