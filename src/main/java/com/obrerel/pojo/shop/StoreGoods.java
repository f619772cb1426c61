/*
 * A goods row of the shop grid; goodsid is the value ShopItemClickListener sends to put the goods
 * in the cart.
 */
package com.obrerel.pojo.shop;

/** A goods row of the shop tab. */
public class StoreGoods {
	/**
	 * Prices and sales volume are kept as strings.
	 */
	private String goodsid, goodsname, photoaddress, newprice, originalprice, salesvolume;

	public String getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getPhotoaddress() {
		return photoaddress;
	}

	public String getNewprice() {
		return newprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getSalesvolume() {
		return salesvolume;
	}
}
