/*
 * Forwards the index of the tapped item in a choice dialog to the fragment that launched it,
 * tagged with that dialog's request code.
 */
package com.obvara.android.munizapp.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Click listener to tell the target that the user made a choice.
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {

    final ChoiceDialogFragment fragment;

    ChoiceClickListener(ChoiceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Fragment targetFragment = fragment.getTargetFragment();

        // Without a target fragment that implements the listener interface the click throws
        // instead of being dropped, so callers must set a target before showing the dialog.
        if (targetFragment != null && targetFragment instanceof ChoiceDialogFragmentListener) {
            ((ChoiceDialogFragmentListener) targetFragment).onChoiceSelected(fragment.getTargetRequestCode(), which);
        } else {
            throw new IllegalArgumentException("Activity must be instance of ChoiceDialogFragmentListener!");
        }
    }
}
