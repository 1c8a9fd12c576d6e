// Stand-in for the VAMP SDK's task runner: runs a task on the AsyncTask thread pool.
package jp.obnotia.vamp.player.ad;

import android.os.AsyncTask;

public final class TaskExecutor {
    public static void execute(final AsyncTask<String, ?, ?> task, final String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
