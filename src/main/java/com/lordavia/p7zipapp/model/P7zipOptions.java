package com.lordavia.p7zipapp.model;

/**
 * Result of an extract run: the 7z exit code (0 is success).
 */
public class P7zipOptions {

    private int exitCode;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
