/*
 * The negative-button handler for MineFragment's logout dialog. It only cancels the dialog and
 * leaves the stored login fields untouched.
 */
package com.obrerel.fragment;

import android.content.DialogInterface;

class MineCancelClickListener  implements DialogInterface.OnClickListener{
	final MineFragment fragment;

	MineCancelClickListener(MineFragment mineFragment) {
		fragment = mineFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
