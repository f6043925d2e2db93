/*
 * Shows a titled list of strings as an alert dialog and passes the chosen index back through
 * ChoiceClickListener to the target fragment. Items and title travel in the fragment arguments, so
 * they are available again when the fragment is re-created; newInstance is the only place that
 * fills them.
 */
package com.obvara.android.munizapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ChoiceDialogFragment extends DialogFragment {
    public static ChoiceDialogFragment newInstance(String[] items, String title) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();

        Bundle args = new Bundle();
        args.putStringArray("com.obvara.android.munizapp.ARG_ITEMS", items);
        args.putString("com.obvara.android.munizapp.ARG_TITLE", title);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast when the fragment was built without newInstance, so onCreateDialog never reads
     * items or title from a null bundle.
     */
    protected Bundle requireArguments() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("No arguments provided, use the newInstance() method to create this fragment!");
        }

        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener listener = new ChoiceClickListener(this);

        builder.setItems(requireArguments().getStringArray("com.obvara.android.munizapp.ARG_ITEMS"), listener)
                .setTitle(requireArguments().getString("com.obvara.android.munizapp.ARG_TITLE"));

        return builder.create();
    }
}
