package com.obrerel.fragment;

import android.content.DialogInterface;

class MineCancelClickListener  implements DialogInterface.OnClickListener{
	final MineFragment fragment;

	MineCancelClickListener(MineFragment paramMineFragment) {
		fragment = paramMineFragment;
	}

	@Override
	public void onClick(DialogInterface paramAdapterView, int paramInt) {
		// Closes the logout dialog only; stored login data is left unchanged.
		paramAdapterView.cancel();
	}
}
