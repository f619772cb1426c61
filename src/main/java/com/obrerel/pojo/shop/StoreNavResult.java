package com.obrerel.pojo.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the StoreNavType rows under Results. */
public class StoreNavResult {
	@SerializedName("Results")
	private ArrayList<StoreNavType> results;

	public ArrayList<StoreNavType> getResults() {
		return results;
	}
}
