/*
 * Negative-button handler: tells the optional listener the user declined, then dismisses the
 * dialog.
 */
package com.obvara.android.munizapp.dialog;

import android.content.DialogInterface;

class NoLocationNegativeListener implements DialogInterface.OnClickListener {

    final NoLocationDialogFragment dialog;
    final NoLocationListener listener;

    NoLocationNegativeListener(NoLocationDialogFragment dialog, NoLocationListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Null when the dialog's target fragment does not implement NoLocationListener.
        if (listener != null) {
            listener.onCancelled();
        }

        dialog.dismiss();
    }
}
