/*
 * A dialog whose content is only the loading layout, styled by whatever theme the caller passes
 * in.
 */
package com.obrerel.view;

import android.app.Dialog;
import android.content.Context;

import com.obrerel.R;

/**
 * A dialog showing only the loading spinner.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.base_common_loading);
	}
}
