package com.obrerel.pojo.spec;

/** A special-sale goods row. */
public class Goods {
	private String goodsid, goodsname, photoaddress, newprice, originalprice, endtime;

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

	public String getEndtime() {
		return endtime;
	}
}
