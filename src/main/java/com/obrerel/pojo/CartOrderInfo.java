/*
 * Carries a cart row between screens as a Parcelable, writing and reading its seven strings in one
 * fixed order.
 */
package com.obrerel.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/** A cart row (id is the cart row's id) going into an order. */
public class CartOrderInfo implements Parcelable {
	/**
	 * Prices and qty are kept as strings, so any arithmetic must parse them first.
	 */
	private String id, photoaddress, goodsname, stylename, unitprice, originalprice, qty;

	public CartOrderInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A new field must be added to both at the
	 * same position, or every later field gets the wrong value.
	 */
	private CartOrderInfo(Parcel in) {
		id = in.readString();
		photoaddress = in.readString();
		goodsname = in.readString();
		stylename = in.readString();
		unitprice = in.readString();
		originalprice = in.readString();
		qty = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getPhotoaddress() {
		return photoaddress;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getStylename() {
		return stylename;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getQty() {
		return qty;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(photoaddress);
		dest.writeString(goodsname);
		dest.writeString(stylename);
		dest.writeString(unitprice);
		dest.writeString(originalprice);
		dest.writeString(qty);
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild instances from a
	 * parcel.
	 */
	public static final Parcelable.Creator<CartOrderInfo> CREATOR = new Parcelable.Creator<CartOrderInfo>() {
		@Override
		public CartOrderInfo createFromParcel(Parcel in) {
			// Delegates to the private constructor, so the read order is defined in one place.
			return new CartOrderInfo(in);
		}

		@Override
		public CartOrderInfo[] newArray(int size) {
			return new CartOrderInfo[size];
		}
	};
}
