/*
 * Keeps one app-wide loading dialog in a static field: show creates and shows a new non-cancelable
 * dialog only when none is showing, and hideLoading dismisses it and clears the field so the next
 * show builds a fresh one.
 */
package com.obrerel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.obrerel.R;

public class LoadingDialog {
	private static ProgressDialog dialog;
	private static DialogInterface.OnKeyListener keyListener = new LoadingKeyListener();

	public static void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void show(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_common_loading, null);
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(context, R.style.DialogStyle);
			dialog.setView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		dialog.setOnKeyListener(keyListener);
	}
}
