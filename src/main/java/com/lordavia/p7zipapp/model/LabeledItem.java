package com.lordavia.p7zipapp.model;

import android.content.Context;

/**
 * Text and hint follow the same order: explicit string, then resource, else null.
 */
public class LabeledItem extends ActionItem {

    private String description;
    private String text;
    private int textRes;
    private String hint;
    private int hintRes;
    private int priority;

    public LabeledItem(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

    public String getText(Context ctx) {
        // Unlike ActionItem.getLabel, ctx is not checked, so a null Context with textRes set
        // throws NullPointerException.
        return (text != null) ? text : (textRes != 0) ? ctx.getString(textRes) : null;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
        // Clearing text lets the resource take effect, since an explicit string wins.
        this.text = null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getHint(Context ctx) {
        return (hint != null) ? hint : (hintRes != 0) ? ctx.getString(hintRes) : null;
    }

    public void setHintRes(int result) {
        this.hintRes = result;
        // Clears hint so the resource takes effect.
        this.hint = null;
    }
}
