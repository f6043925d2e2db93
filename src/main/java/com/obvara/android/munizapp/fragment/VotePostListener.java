package com.obvara.android.munizapp.fragment;

/**
 * This is the listener for vote post. This listener will trigger after use has clicked on Vote in options menu
 * This way the activity will know which kind of post is to be made
 */
public interface VotePostListener {
    /**
     *
     * @param voted - true if user wants to vote for the current report,
     *              false if user wants to undo the vote
     */
    public void setVoted(boolean voted);
}
