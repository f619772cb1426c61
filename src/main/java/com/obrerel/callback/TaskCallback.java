/*
 * Three calls keyed by taskId, so one screen can tell several running tasks apart.
 */
package com.obrerel.callback;

/**
 * What a com.obrerel.task task reports to its screen, by task id.
 */
public interface TaskCallback {
	public void onPreExecute(int taskId);
	public void onPostExecute(int taskId, String result);
	public void onProgressUpdate(int taskId, int percent);
}
