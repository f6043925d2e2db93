/*
 * Holds a municipality id and the message threads of its reports, keyed by report id.
 */
package com.obvara.android.munizapp.model;

import java.util.HashMap;
import java.util.Map;

public class Municipality extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String municipalityId;
    private Map<String, MessageThread> municipalityReportsMessages = new HashMap<String, MessageThread>();



    /**
     * Returns null for a report with no stored thread.
     */
    public MessageThread getMessagesFor(String reportId) {
        return municipalityReportsMessages.get(reportId);
    }

    public String getMunicipalityId() {
        return municipalityId;
    }

    /**
     * A second put for the same report id replaces the earlier thread.
     */
    public void putMessages(String reportId, MessageThread reportMessages) {
        municipalityReportsMessages.put(reportId, reportMessages);
    }

    public void setMunicipalityId(String municipalityId) {
        this.municipalityId = municipalityId;
    }
}
