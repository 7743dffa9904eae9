/*
 * Holds the settings AppLogger reads at initialize: the debug level, the crash-report mail
 * address, and the log directory, file name and rolling pattern. Only debug and mailTo have
 * setters, so the file settings always keep their defaults.
 */
package com.lordavia.core2;

public class LogConfig {

    private boolean debug;

    private String mailTo;

    /**
     * %d is the date token read by the time-based rolling policy.
     */
    private String logFileNamePattern = "wallf%d.log";

    private String logFileName = "wallf.log";

    private String logDir = "logs";

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public String getLogDir() {
        return logDir;
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public String getLogFileNamePattern() {
        return logFileNamePattern;
    }
}
