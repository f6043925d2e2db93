package com.obvara.android.munizapp.dialog;

/**
 * Receives the item chosen in a ChoiceDialogFragment.
 */
public interface ChoiceDialogFragmentListener {
    /**
     * Notifies the implementer of choice made.
     *
     * @param request the request code, that identifies the dialog sending the event, a single
     *                listener can respond to events of multiple launched dialogs
     * @param choice  the index of the selected item in the list
     */
    public void onChoiceSelected(int request, int choice);
}
