package com.obrerel.task;

import android.content.Context;

import com.obrerel.callback.TaskCallback;

/**
 * Tasks of the special-sale tab (categories, goods). The calls themselves are in HttpTask's table.
 */
public class SpecialSellTask extends HttpTask {
	public SpecialSellTask(Context context, TaskCallback callback, int taskId) {
		super(context, callback, taskId);
	}
}
