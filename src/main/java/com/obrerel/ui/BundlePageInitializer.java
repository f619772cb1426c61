/*
 * Variant of the page setup hooks that receives the saved-state Bundle and lets initSetContentView
 * return an int.
 */
package com.obrerel.ui;

import android.os.Bundle;

public interface BundlePageInitializer{
	
	public int initSetContentView();
	public void initGetDataFromParent(Bundle savedInstanceState);
	public void initBindWidget(Bundle savedInstanceState);
	public void initSetListener();
	public void initSetData();
	public void initRefreshWidget();
}
