package com.lordavia.p7zipapp.model;

/**
 * Result of a compress run: the 7z exit code (0 is success).
 */
public class ItemPosition {
    private int exitCode;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
