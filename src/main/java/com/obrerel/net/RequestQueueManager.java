/*
 * Lazily creates and holds one Volley RequestQueue for the whole process.
 */
package com.obrerel.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. The context is only read on the first call.
 */
public class RequestQueueManager {
	private static RequestQueueManager instance;
	private final RequestQueue mRequestQueue;

	private RequestQueueManager(Context context) {
		// Uses the application context so the queue never holds on to an activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized so that two threads making the first call cannot build two queues.
	 */
	public static synchronized RequestQueueManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueManager(context);
		}
		return instance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}
}
