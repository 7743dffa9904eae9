package com.lordavia.p7zipapp.model;

/**
 * Mutable holder for an int position, so it can be changed after being passed around.
 */
public class ItemPosition {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
