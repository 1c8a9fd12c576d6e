// Stand-in for the ad SDK's AsyncTask helper: runs a task on the thread pool, passing the params array on unchanged.
package com.nordelin.common;

import android.os.AsyncTask;

public final class AsyncTasks {
	@SuppressWarnings("unchecked")
	public static void safeExecuteOnExecutor(AsyncTask task, Object[] params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
