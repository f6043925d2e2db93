package com.obvara.android.munizapp.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-use task: doInBackground runs on a shared pool and results are delivered through a
 * handler.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>();
    private static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();

    /**
     * The queue is unbounded, so the pool never grows beyond its 5 core threads and later tasks
     * wait in the queue.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, BackgroundTask.WORK_QUEUE, BackgroundTask.THREAD_FACTORY);

    /**
     * Created when the class loads, so this Handler binds to the looper of whichever thread first
     * touches BackgroundTask.
     */
    static final TaskHandler INTERNAL_HANDLER = new TaskHandler();

    private volatile TaskStatus status = TaskStatus.PENDING;

    private final WorkerCallable<Params, Result> worker;

    private final FutureTask<Result> future;

    public BackgroundTask() {
        worker = new TaskCallable<>(this);
        future = new TaskFuture(this, worker);
    }

    /**
     * <p>Starts an asynchronous computation on the specified params.</p>
     * <p/>
     * <p>The <code>Params</code> parameter represents the input
     * params passed to doInBackground().</p>
     *
     * @param params The parameters of the computation.
     * @return This instance.
     * @throws IllegalStateException If the task is running or has already been executed.
     *                               A task can be executed only once (multiple calls to this method will result in an exception).
     * @see #cancel(boolean)
     */
    @SuppressWarnings("unchecked")
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // A task runs once: status only moves PENDING to RUNNING to FINISHED, and re-execution
        // throws.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        status = TaskStatus.RUNNING;

        // Runs on the caller's thread before params are set and the work is queued.
        onPreExecute();

        worker.params = params;
        EXECUTOR.execute(future);

        return this;
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * <p>Override this methods to perform a computation on a background thread.
     * The specified params are the parameters passed to {@link #execute(Object[])} by the caller of this task.</p>
     *
     * @param params The params of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute(Object)
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * <p>Runs on the calling thread before {@link #doInBackground}.</p>
     *
     * @see #onPostExecute(Object)
     * @see #doInBackground(Object[])
     */
    protected void onPreExecute() {
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground(Object[])}. The
     * specified result is the value returned by {@link #doInBackground(Object[])},
     * or null if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground(Object[])}.
     * @see #onPreExecute()
     * @see #doInBackground(Object[])
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * <p>Runs on the UI thread when a progress message is delivered
     * to the internal handler.</p>
     *
     * @param values The values indicating progress.
     * @see #onPreExecute()
     * @see #onPostExecute(Object)
     * @see #doInBackground(Object[])
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * <p>Runs on the UI thread when a cancel message is delivered
     * to the internal handler.</p>
     *
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }

    void finish(Result result) {
        // A cancelled task still gets onPostExecute, with null in place of its result.
        onPostExecute(isCancelled() ? null : result);
        status = TaskStatus.FINISHED;
    }
}
