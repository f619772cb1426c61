/*
 * A touch listener for the type strip that never consumes an event.
 */
package com.obrerel.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the type strip: not consumed, so the strip scrolls and its buttons get taps.
 */
class ShopTypeTouchListener implements View.OnTouchListener {
	final ShopFragment fragment;

	ShopTypeTouchListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false passes every event on, so scrolling and button taps keep working.
		return false;
	}
}
