/*
 * Bare activity that only runs the platform onCreate and sets no layout.
 */
package com.obrerel.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;

public class Evaluate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
