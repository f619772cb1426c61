package com.obrerel.task;

import android.content.Context;

import com.obrerel.callback.TaskCallback;

/**
 * Tasks of the store tab (store activities, nearby stores). The calls themselves are in HttpTask's table.
 */
public class StoreActiveTask extends HttpTask {
	public StoreActiveTask(Context context, TaskCallback callback, int taskId) {
		super(context, callback, taskId);
	}
}
