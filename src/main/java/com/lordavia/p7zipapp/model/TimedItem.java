package com.lordavia.p7zipapp.model;

/**
 * ActionItem with a duration whose units are up to the caller.
 */
public class TimedItem extends ActionItem {

    private long duration;

    public TimedItem(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
