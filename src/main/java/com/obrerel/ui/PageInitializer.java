package com.obrerel.ui;

/**
 * Hooks that BaseActivity.onCreate calls once, in this order, after super.onCreate.
 */
public interface PageInitializer {
	public void initSetContentView();
	public void initBindWidget();
	public void initSetListener();
	public void initSetData();
	public void initRefreshWidget();
}
