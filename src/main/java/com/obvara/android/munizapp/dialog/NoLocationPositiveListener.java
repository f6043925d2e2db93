/*
 * Positive-button handler: tells the optional listener the user confirmed, then dismisses the
 * dialog.
 */
package com.obvara.android.munizapp.dialog;

import android.content.DialogInterface;

class NoLocationPositiveListener implements DialogInterface.OnClickListener {

    final NoLocationDialogFragment dialog;
    final NoLocationListener listener;

    NoLocationPositiveListener(NoLocationDialogFragment dialog, NoLocationListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The listener may be null, in which case the click only dismisses.
        if (listener != null) {
            listener.onConfirmed();
        }
        dialog.dismiss();
    }
}
