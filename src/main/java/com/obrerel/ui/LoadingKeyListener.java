/*
 * On back key down it hides the shared loading dialog; returning false leaves the event unconsumed
 * so normal dialog key handling still runs.
 */
package com.obrerel.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoadingKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按返回键时关闭加载框
			LoadingDialog.hideLoading();
		}
		return false;
	}
}
