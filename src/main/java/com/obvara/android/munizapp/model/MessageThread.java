/*
 * Iterable holder of a report's messages that walks the list given to the constructor directly.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageThread extends BaseModel implements Iterable<ReportMessage> {

    private static final long serialVersionUID = 1L;

    private ArrayList<ReportMessage> reportMessages;
    private String reportId;

    public MessageThread(ArrayList<ReportMessage> reportMessages) {
        this.reportMessages = reportMessages;
    }

    /**
     * Returns the same list the iterator walks.
     */
    public ArrayList<ReportMessage> getReportMessages() {
        return this.reportMessages;
    }

    @Override
    public Iterator<ReportMessage> iterator() {
        return reportMessages.iterator();
    }

    @Override
    public String toString() {
        // Joins each message text followed by "; ", so messages "a" and "b" give "a; b; " and an
        // empty thread gives an empty string.
        String result = "";

        Iterator<ReportMessage> iterator = reportMessages.iterator();

        while (iterator.hasNext()) {
            result += iterator.next().getMessage();
            result += "; ";
        }

        return result;
    }
}
