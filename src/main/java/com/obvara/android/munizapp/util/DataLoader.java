package com.obvara.android.munizapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.logging.core.Log;

import com.obvara.android.munizapp.model.BaseModel;

/**
 * Starts save, load and delete work on new threads; results go to the callback on the main looper.
 */
public class DataLoader {
    private static Log LOG = Log.getLog(DataLoader.class);


    /**
     * Checks the params and runs the saving task in a separate thread.
     * If params are wrong the error notification will be fired immediately
     *
     * @param context    the context to get locale and storage root dir
     * @param dataObject the dataObject to be saved
     * @param caller     the caller to get notified about saving result
     */
    public static void saveDataObjects(Context context, BaseModel dataObject, StoreCallback caller, int dataType, String accountId) {
        // A main-looper handler makes callbacks run on the UI thread whichever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());

        if (context == null || dataObject == null) {
            LOG.warn("No dataObjects were saved in device!");
            // Null context or data is reported through the same callback path, posted rather than
            // called inline.
            notifySaved(caller, handler, false, new IllegalArgumentException("No reports were saved in device!"), accountId);
        } else {
            SaveReportsTask task = new SaveReportsTask(context, caller, handler, accountId, dataType, dataObject);
            new Thread(task).start();
        }
    }

    /**
     * Checks the params and runs the loading task in a separate thread.
     * Nothing happens if the context is null.
     *
     * @param context the context to get data storage root directory
     * @param caller  the caller to get notified about loading result
     */
    public static void loadData(Context context, StoreCallback caller, final int dataType, String accountId) {
        Handler handler = new Handler(Looper.getMainLooper());

        // With a null context no task starts and the caller is never notified.
        if (context != null) {
            LoadBrandsFromCacheTask task = new LoadBrandsFromCacheTask(context, caller, handler, accountId, dataType);
            new Thread(task).start();
        }
    }

    /**
     * Checks the params and runs the removing task in a separate thread.
     * If params are wrong the error notification will be fired immediately
     *
     * @param context the context to get data storage root directory
     * @param caller  the caller to get notified about deleting result
     */
    public static void deleteData(Context context, StoreCallback caller, int dataType, final String fileName) {
        Handler handler = new Handler(Looper.getMainLooper());

        if (context == null) {
            // Here the file name is passed in the accountId position of the notifier.
            notifyRemoved(caller, handler, false, new IllegalArgumentException("No dataObjects were deleted in device!"), fileName);
        } else {
            RemoveDataObjectsTask task = new RemoveDataObjectsTask(context, caller, handler, fileName, dataType);
            new Thread(task).start();
        }
    }

    /**
     * Notifies the caller about the result with its data through the handler
     *
     * @param caller  the caller to get notification about result
     * @param handler the handler to run result task in main thread
     * @param success the result
     * @param accountId the info was issued for specific account
     */
    static void notifyLoaded(StoreCallback caller, Handler handler, boolean success, BaseModel params, Exception exception, String accountId) {
        // A null caller means the result is dropped silently; the same holds for the other notify
        // methods.
        if (caller != null) {
            BrandsResultNotifier notifier = new BrandsResultNotifier(success, caller, params, accountId, exception);
            handler.post(notifier);
        }
    }

    /**
     * Notifies the caller about save result through the handler
     *
     * @param caller    the caller to get notification about result
     * @param handler   the handler to run result task in main thread
     * @param success   the save result
     * @param accountId the info was issued for specific account
     */
    static void notifySaved(StoreCallback caller, Handler handler, boolean success, Exception params, String accountId) {
        if (caller != null) {
            SaveResultNotifier notifier = new SaveResultNotifier(success, caller, accountId, params);
            handler.post(notifier);
        }
    }

    /**
     * Notifies the caller about remove result through the handler
     *
     * @param caller  the caller to get notification about result
     * @param handler the handler to run result task in main thread
     * @param success the remove result
     */
    static void notifyRemoved(StoreCallback caller, Handler handler, boolean success, Exception params, String accountId) {
        if (caller != null) {
            RemoveResultNotifier notifier = new RemoveResultNotifier(success, caller, accountId, params);
            handler.post(notifier);
        }
    }
}
