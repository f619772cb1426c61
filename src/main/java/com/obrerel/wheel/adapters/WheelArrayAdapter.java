/*
 * Wraps an array as wheel items: the count is the array length and the text is String.valueOf of
 * each element, so a null element shows as "null".
 */
package com.obrerel.wheel.adapters;

import android.content.Context;

/** The items of a wheel, from an array; each shown by its toString(). */
public class WheelArrayAdapter<T> {
	private T[] items;

	public WheelArrayAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
