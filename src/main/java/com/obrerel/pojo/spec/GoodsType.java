package com.obrerel.pojo.spec;

/** A special-sale category: menuname is shown, typename is its code. */
public class GoodsType {
	private String menuname, typename;

	public String getMenuname() {
		return menuname;
	}

	public String getTypename() {
		return typename;
	}
}
