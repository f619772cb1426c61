package com.obrerel.pojo.spec;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the Goods rows under Results. */
public class ListResult {
	@SerializedName("Results")
	private ArrayList<Goods> results;

	public ArrayList<Goods> getResults() {
		return results;
	}
}
