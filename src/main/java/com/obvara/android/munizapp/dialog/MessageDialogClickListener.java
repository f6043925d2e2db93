/*
 * Handles the single positive button of MessageDialogFragment: it closes the dialog, then finishes
 * the host activity when the fragment was created with the finish flag set.
 */
package com.obvara.android.munizapp.dialog;

import android.content.DialogInterface;

/**
 * Listener for the positive button clicks.
 */
class MessageDialogClickListener implements DialogInterface.OnClickListener {

    final MessageDialogFragment dialog;

    MessageDialogClickListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();

        if (dialog.getArguments().getBoolean("com.obvara.android.munizapp.dialog.ARG_FINISH_ACTIVITY")) {
            dialog.getActivity().finish();
        }
    }
}
