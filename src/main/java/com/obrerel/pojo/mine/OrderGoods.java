/*
 * One ordered goods item, sent between screens as a Parcelable of five strings.
 */
package com.obrerel.pojo.mine;

import android.os.Parcel;
import android.os.Parcelable;

/** One goods of an order, shown above its logistics. */
public class OrderGoods implements Parcelable {
	private String photoaddress, goodsname, newprice, originalprice, qty;

	public OrderGoods() {
	}

	/**
	 * Reads photoaddress, goodsname, newprice, originalprice and qty in that order, the same order
	 * writeToParcel writes.
	 */
	private OrderGoods(Parcel in) {
		photoaddress = in.readString();
		goodsname = in.readString();
		newprice = in.readString();
		originalprice = in.readString();
		qty = in.readString();
	}

	public String getPhotoaddress() {
		return photoaddress;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getNewprice() {
		return newprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public String getQty() {
		return qty;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be added here and in the reading constructor at the same position.
		dest.writeString(photoaddress);
		dest.writeString(goodsname);
		dest.writeString(newprice);
		dest.writeString(originalprice);
		dest.writeString(qty);
	}

	/**
	 * Required by name for Parcelable; createFromParcel delegates to the private constructor.
	 */
	public static final Parcelable.Creator<OrderGoods> CREATOR = new Parcelable.Creator<OrderGoods>() {
		@Override
		public OrderGoods createFromParcel(Parcel in) {
			return new OrderGoods(in);
		}

		@Override
		public OrderGoods[] newArray(int size) {
			return new OrderGoods[size];
		}
	};
}
