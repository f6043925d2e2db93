package com.obvara.android.munizapp.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a BackgroundTask's worker on the pool; when it is done, the result, or the cancellation,
 * goes to the task's handler as a TaskMessage.
 */
class TaskFuture<Result> extends FutureTask<Result> {

    final BackgroundTask task;

    TaskFuture(BackgroundTask task, WorkerCallable<?, Result> worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        Result result;
        try {
            result = get();
        } catch (CancellationException e) {
            BackgroundTask.INTERNAL_HANDLER.obtainMessage(TaskHandler.MESSAGE_CANCELED, new TaskMessage<Object>(task))
                    .sendToTarget();
            return;
        } catch (InterruptedException e) {
            // get() only returns once the work is done, so the wait cannot be interrupted here.
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
        BackgroundTask.INTERNAL_HANDLER.obtainMessage(TaskHandler.MESSAGE_POST_RESULT,
                new TaskMessage<Object>(task, result)).sendToTarget();
    }
}
