/*
 * Report record whose fields are exposed mostly through getters; only the vote count and the
 * user-voted flag have setters. toString prints caption, description and location between rows of
 * hash marks.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;

public class Issue extends BaseModel {

    private static final long serialVersionUID = 8279148649034021346L;

    private String id, status, description, caption, created, userId, address, url, localizedStatus;
    private GeoLocation location;
    private boolean privateIssue;
    private ArrayList<ImageUrls> images;
    private boolean userVoted;
    /**
     * Primitive counts, so any value never set reads as 0.
     */
    private int votes, comments, municipalityId;
    private boolean resolved;

    public String getLocalizedStatus() {
        return localizedStatus;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setUserVoted(boolean userVoted) {
        this.userVoted = userVoted;
    }

    public String getUserId() {
        return userId;
    }

    public int getMunicipalityId() {
        return municipalityId;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isUserVoted() {
        return userVoted;
    }

    public boolean isPrivateIssue() {
        return privateIssue;
    }

    public GeoLocation getLocation() {
        return location;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this issue; it may be
     * null.
     */
    public ArrayList<ImageUrls> getImages() {
        return images;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Starts with a newline so the frame begins on its own line when appended after other
        // text.
        builder.append("\n####################\n");
        builder.append("Report:\n");
        builder.append("\tCaption: ").append(caption);
        builder.append("\n\tDescription: ").append(description);
        // A null location prints as "null" rather than throwing.
        builder.append("\n\tLocation: ").append(location != null ? location.toString() : "null");
        builder.append("\n####################");

        return builder.toString();
    }
}
