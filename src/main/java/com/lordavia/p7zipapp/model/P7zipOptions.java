package com.lordavia.p7zipapp.model;

/**
 * Holds only a compression level; no range is checked.
 */
public class P7zipOptions {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
