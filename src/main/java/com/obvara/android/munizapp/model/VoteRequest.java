/*
 * Wraps one vote flag, fixed at construction, with no accessors.
 */
package com.obvara.android.munizapp.model;

public class VoteRequest {
    private boolean vote;

    public VoteRequest(boolean vote) {
        this.vote = vote;
    }
}
