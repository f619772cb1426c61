/*
 * Holds nothing; its only constructor just calls the superclass constructor.
 */
package com.obrerel.adapter;

class MineNotifyPlaceholder {

	MineNotifyPlaceholder() {
		super();
	}

}
