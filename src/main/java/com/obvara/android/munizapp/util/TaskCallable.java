/*
 * Runs the task's doInBackground on a pool thread at background priority, passing the params
 * stored on this worker.
 */
package com.obvara.android.munizapp.util;

class TaskCallable<Params, Result> extends WorkerCallable<Params, Result> {

    final BackgroundTask task;

    TaskCallable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public Result call() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return (Result) task.doInBackground(params);
    }
}
