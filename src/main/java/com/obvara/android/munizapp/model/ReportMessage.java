/*
 * Message of a report thread whose text, date and attachments have getters and no setters.
 */
package com.obvara.android.munizapp.model;

public class ReportMessage extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String message, date, type;
    private Attachment[] attachments;

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }
}
