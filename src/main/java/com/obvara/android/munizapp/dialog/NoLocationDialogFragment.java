/*
 * Asks the user to confirm going on without a location and reports the answer to the target
 * fragment through NoLocationListener.
 */
package com.obvara.android.munizapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.obvara.android.munizapp.R;

public class NoLocationDialogFragment extends DialogFragment {
    public static NoLocationDialogFragment newInstance(String message) {
        NoLocationDialogFragment fragment = new NoLocationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_MESSAGE", message);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stays null when no target fragment is set or it does not implement NoLocationListener;
        // both buttons then only dismiss.
        NoLocationListener listener = null;

        Fragment targetFragment = getTargetFragment();

        if(targetFragment instanceof NoLocationListener) {
            listener = (NoLocationListener) targetFragment;
        }

        // The positive button maps to onConfirmed and the negative one to onCancelled; each
        // handler calls back before dismissing.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.label_location))
                .setMessage(getString(R.string.text_confirm_no_location))
                .setPositiveButton(getString(R.string.btn_positive), new NoLocationPositiveListener(this, listener))
                .setNegativeButton(getString(R.string.btn_negative), new NoLocationNegativeListener(this, listener))
                .create();
    }
}
