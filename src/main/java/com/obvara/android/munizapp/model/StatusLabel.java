/*
 * Value set once through the constructor: a text with its color and background ints, plus a
 * votable flag read through isVotable.
 */
package com.obvara.android.munizapp.model;

public class StatusLabel extends BaseModel {

    private static final long serialVersionUID = -2897569633896372224L;

    private int color, background;
    private String text;
    private boolean isVotable;

    public StatusLabel(int color, int background, String text, boolean isVotable) {
        this.color = color;
        this.background = background;
        this.text = text;
        this.isVotable = isVotable;
    }

    public int getColor() {
        return color;
    }

    public int getBackground() {
        return background;
    }

    public String getText() {
        return text;
    }

    public boolean isVotable() {
        return isVotable;
    }
}
