/*
 * Receives the answer from NoLocationDialogFragment's positive or negative button.
 */
package com.obvara.android.munizapp.dialog;

public interface NoLocationListener {
    public void onConfirmed();

    public void onCancelled();
}
