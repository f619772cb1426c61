package com.obrerel.task;

import android.content.Context;

import com.obrerel.callback.TaskCallback;

/**
 * Tasks of the mine screens (addresses, after-sale, logistics). The calls themselves are in HttpTask's table.
 */
public class ApiTask extends HttpTask {
	public ApiTask(Context context, TaskCallback callback, int taskId) {
		super(context, callback, taskId);
	}
}
