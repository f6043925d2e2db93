/*
 * Shows a title and message with one positive button, configured entirely from the fragment
 * arguments written by the two factory methods. Closing through the button, via
 * MessageDialogClickListener, and cancelling both finish the host activity when the finish flag is
 * set. The four-argument factory also decides whether a touch outside the dialog cancels it, a
 * setting applied each time the dialog starts.
 */
package com.obvara.android.munizapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvara.android.munizapp.R;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Omits the outside-touch flag, so onStart reads it as false and touches outside do not cancel
     * the dialog.
     */
    public static MessageDialogFragment newInstance(String title, String message,
                                                    boolean finishActivityOnClose) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_TITLE", title);
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_MESSAGE", message);
        arguments.putBoolean("com.obvara.android.munizapp.dialog.ARG_FINISH_ACTIVITY", finishActivityOnClose);

        fragment.setArguments(arguments);

        return fragment;
    }

    public static MessageDialogFragment newInstance(String title, String message,
                                                    boolean finishActivityOnClose,
                                                    boolean isCancelableOnOutsideTouch) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_TITLE", title);
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_MESSAGE", message);
        arguments.putBoolean("com.obvara.android.munizapp.dialog.ARG_FINISH_ACTIVITY", finishActivityOnClose);
        arguments.putBoolean("com.obvara.android.munizapp.dialog.ARG_IS_CANCELABLE_ON_OUTSIDE_TOUCH", isCancelableOnOutsideTouch);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example by back press or an enabled outside touch, does not pass through
        // the positive button listener, so the finish rule is repeated here.
        super.onCancel(dialog);

        if (getArguments().getBoolean("com.obvara.android.munizapp.dialog.ARG_FINISH_ACTIVITY")) {
            getActivity().finish();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("com.obvara.android.munizapp.dialog.ARG_TITLE"))
                .setMessage(getArguments().getString("com.obvara.android.munizapp.dialog.ARG_MESSAGE"))
                .setPositiveButton(getString(R.string.btn_positive), new MessageDialogClickListener(this))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applied in onStart because getDialog only returns the dialog once onCreateDialog has
        // run.
        getDialog().setCanceledOnTouchOutside(getArguments().getBoolean("com.obvara.android.munizapp.dialog.ARG_IS_CANCELABLE_ON_OUTSIDE_TOUCH"));
    }
}
