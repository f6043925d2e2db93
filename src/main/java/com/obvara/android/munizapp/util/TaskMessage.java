/*
 * Pairs a task with the data array a handler message carries.
 */
package com.obvara.android.munizapp.util;

class TaskMessage<Data> {
    final BackgroundTask task;
    final Data[] data;

    TaskMessage(BackgroundTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
