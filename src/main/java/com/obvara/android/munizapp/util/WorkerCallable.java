/*
 * Callable base holding the params array the task's work receives.
 */
package com.obvara.android.munizapp.util;

import java.util.concurrent.Callable;

abstract class WorkerCallable<Params, Result> implements Callable<Result> {
    Params[] params;
}
