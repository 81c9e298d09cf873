/*
 * Represents one checkable option with display text and a hint.
 */
package com.dalralio.lawyerapp.model;

public class SelectItem {
    private String text;
    private String hint;
    private boolean checked = false;

    /**
     * Starts text and hint as "" so getText and getHint return null only if a setter passes null;
     * checked starts false.
     */
    public SelectItem() {
        text = "";
        hint = "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText() {
        return text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }
}
