/*
 * Shows a non-cancelable, untitled loading dialog with an optional message and a determinate
 * progress bar that callers update through setProgress. The bar reference is captured when the
 * view is inflated, so progress set before that is dropped.
 */
package com.obvara.android.munizapp.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvara.android.munizapp.R;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressBar progressBar;

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.obvara.android.munizapp.dialog.ARG_MESSAGE", message);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Values above 100 are clamped, so 130 shows as 100; lower values pass through unchanged.
     */
    public void setProgress(int value) {
        if (value > 100) {
            value = 100;
        }
        // Null until onCreateView has run.
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // Back press and outside touches cannot dismiss it; the owner must dismiss it explicitly.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, null);

        // Without arguments the text from the layout stays as it is.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tvLoadingMessage)).setText(
                    getArguments().getString("com.obvara.android.munizapp.dialog.ARG_MESSAGE"));
        }

        progressBar = (ProgressBar) view.findViewById(R.id.pbDeterminate);

        return view;
    }
}
