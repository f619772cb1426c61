/*
 * Reply holder mapping the JSON key Results onto a list of StoreInfo rows.
 */
package com.obrerel.pojo.active;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the StoreInfo rows under Results. */
public class StoreRusult {
	/**
	 * If the reply lacks Results, the list stays null.
	 */
	@SerializedName("Results")
	private ArrayList<StoreInfo> results;

	public ArrayList<StoreInfo> getResults() {
		return results;
	}
}
