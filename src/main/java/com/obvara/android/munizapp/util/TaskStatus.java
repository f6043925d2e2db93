package com.obvara.android.munizapp.util;

/**
 * Lifecycle of a BackgroundTask; it never goes back to PENDING.
 */
public enum TaskStatus {
    /**
     * Indicates that the task has not been executed yet.
     */
    PENDING,
    /**
     * Indicates that the task is running.
     */
    RUNNING,
    /**
     * Indicates that {@link BackgroundTask#onPostExecute} has finished.
     */
    FINISHED;
}
