/*
 * Dispatches BackgroundTask messages on its looper's thread: a result message finishes the task
 * with the single result in data[0], progress messages pass the whole array to onProgressUpdate,
 * and cancel messages call onCancelled.
 */
package com.obvara.android.munizapp.util;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
    static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    static final int MESSAGE_CANCELED = 0x3;

    @Override
    public void handleMessage(Message msg) {
        TaskMessage<?> result = (TaskMessage<?>) msg.obj;
        switch (msg.what) {
            case MESSAGE_POST_RESULT:
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case MESSAGE_POST_PROGRESS:
                result.task.onProgressUpdate(result.data);
                break;
            case MESSAGE_CANCELED:
                result.task.onCancelled();
                break;
        }
    }
}
