/*
 * ActionItem that also carries a long timestamp, which is zero until setTimestamp is called.
 */
package com.lordavia.p7zipapp.model;

public class TimedItem extends ActionItem {

    private long timestamp;

    public TimedItem(int iconRes, int labelRes, int code) {
        super(iconRes, labelRes, code);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
