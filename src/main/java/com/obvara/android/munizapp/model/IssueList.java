/*
 * Wraps a list of issues for iteration, lookup by id and appending another list's issues.
 */
package com.obvara.android.munizapp.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class IssueList extends BaseModel implements Iterable<Issue> {

    private static final long serialVersionUID = -5403007258840885785L;

    private ArrayList<Issue> issues;

    public IssueList(ArrayList<Issue> issues) {
        this.issues = issues;
    }

    /**
     * Linear scan returning the first issue whose id matches, or null if none; TextUtils.equals
     * treats two nulls as equal, so a null id matches an issue without one.
     */
    public Issue findIssueById(String id) {
        for (Issue issue : this.issues) {
            if (TextUtils.equals(issue.getId(), id)) {
                return issue;
            }
        }
        return null;
    }

    public ArrayList<Issue> getIssues() {
        return issues;
    }

    /**
     * Appends to the list given to the constructor, so that list must be mutable and non-null;
     * duplicates are kept.
     */
    public void addIssues(IssueList issueList) {
        this.issues.addAll(issueList.getIssues());
    }

    @Override
    public Iterator<Issue> iterator() {
        return this.issues.iterator();
    }

    @Override
    public String toString() {
        String result = "";

        Iterator<Issue> iterator = issues.iterator();

        while (iterator.hasNext()) {
            result += iterator.next().getCaption();
            result += "; ";
        }

        return result;
    }
}
