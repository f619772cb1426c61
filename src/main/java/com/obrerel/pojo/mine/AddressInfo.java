/*
 * A member's delivery address, passed between screens as a Parcelable. The setters let a caller
 * fill in an address field by field. All nine fields are strings, isdefault included, and they
 * travel through the parcel in declaration order.
 */
package com.obrerel.pojo.mine;

import android.os.Parcel;
import android.os.Parcelable;

/** A delivery address of the member (isdefault 是 marks the default). */
public class AddressInfo implements Parcelable {
	private String recaddid, recip_provice, recip_city, recip_area, detailedaddress, postcode, recipients, recipientsphone, isdefault;

	public AddressInfo() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes. A mismatch shifts every later value;
	 * for example, reading recipients one step early would put the postcode into recipients.
	 */
	private AddressInfo(Parcel in) {
		recaddid = in.readString();
		recip_provice = in.readString();
		recip_city = in.readString();
		recip_area = in.readString();
		detailedaddress = in.readString();
		postcode = in.readString();
		recipients = in.readString();
		recipientsphone = in.readString();
		isdefault = in.readString();
	}

	/**
	 * recaddid is written to and read from the parcel like the other fields, so it survives a trip
	 * between screens.
	 */
	public void setRecaddid(String recaddid) {
		this.recaddid = recaddid;
	}

	public String getRecip_provice() {
		return recip_provice;
	}

	public void setRecip_provice(String recip_provice) {
		this.recip_provice = recip_provice;
	}

	public String getRecip_city() {
		return recip_city;
	}

	public void setRecip_city(String recip_city) {
		this.recip_city = recip_city;
	}

	public String getRecip_area() {
		return recip_area;
	}

	public void setRecip_area(String recip_area) {
		this.recip_area = recip_area;
	}

	public String getDetailedaddress() {
		return detailedaddress;
	}

	public void setDetailedaddress(String detailedaddress) {
		this.detailedaddress = detailedaddress;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getRecipientsphone() {
		return recipientsphone;
	}

	public void setRecipientsphone(String recipientsphone) {
		this.recipientsphone = recipientsphone;
	}

	/**
	 * Returns the raw flag text; a caller must compare it as a string, not as a boolean.
	 */
	public String getIsdefault() {
		return isdefault;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the private constructor reads: recaddid first, isdefault last.
		dest.writeString(recaddid);
		dest.writeString(recip_provice);
		dest.writeString(recip_city);
		dest.writeString(recip_area);
		dest.writeString(detailedaddress);
		dest.writeString(postcode);
		dest.writeString(recipients);
		dest.writeString(recipientsphone);
		dest.writeString(isdefault);
	}

	/**
	 * Android looks up CREATOR by name when unparcelling, and newArray backs typed arrays of
	 * addresses.
	 */
	public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
		@Override
		public AddressInfo createFromParcel(Parcel in) {
			return new AddressInfo(in);
		}

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}
	};
}
