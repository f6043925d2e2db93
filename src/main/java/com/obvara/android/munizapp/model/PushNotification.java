/*
 * Carries the fields of a received push message; the issue id and alert text are the only values
 * that can be read back.
 */
package com.obvara.android.munizapp.model;

public class PushNotification extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String from; // unused
    private String collapse_key; // unused
    private String alert;
    /**
     * Written only through setMunicipalityId; there is no getter.
     */
    private String municipalityid;
    private String issueId;


    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getAlert() {
        return alert;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCollapseKey(String collapse_key) {
        this.collapse_key = collapse_key;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setMunicipalityId(String municipalityid) {
        this.municipalityid = municipalityid;
    }
}
