package com.obrerel.pojo.spec;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Shop API reply: the GoodsType rows under Results. */
public class TypeResult {
	@SerializedName("Results")
	private ArrayList<GoodsType> results;

	public ArrayList<GoodsType> getResults() {
		return results;
	}
}
