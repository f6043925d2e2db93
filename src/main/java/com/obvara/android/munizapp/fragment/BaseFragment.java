package com.obvara.android.munizapp.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import logging.android.core.Logger;

/**
 * Common base fragment providing a logger and an argument check.
 */
public class BaseFragment extends SherlockFragment {
    protected final Logger log = Logger.getLogger(BaseFragment.class);

    /**
     * Helper method for checking if fragment has been assigned the arguments.
     *
     * @return current fragment arguments.
     */
    protected Bundle requireArguments() {
        /**
         * Checking if fragment has arguments set and breaks the execution if
         * they are missing.
         */
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("No arguments provided, use the newInstance() method "
                    + "to create this fragment!");
        }
        return arguments;
    }
}
