package com.obvara.android.munizapp.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A special Drawable that will be attached to the ImageView while the load is in progress.
 * <p/>
 * Contains a weak reference to the actual loading task, so that the task can be found
 * and cancelled when a new request is made for the ImageView.
 */
class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so a drawable kept by a view does not keep a finished or abandoned task alive; get()
     * may then return null.
     */
    private final WeakReference<BitmapWorkerTask> taskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    /**
     * Null once the task has been collected.
     */
    public BitmapWorkerTask getTaskReference() {
        return taskReference.get();
    }
}
