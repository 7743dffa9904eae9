/*
 * Compress task settings on top of BaseConfig's id, state, time and result, set through plain
 * setters with no checks. It has the same shape as RemoteConfig, but adds targetName and type and
 * has no cache flag.
 */
package com.lordavia.p7zipapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compress task: source, output folder, archive name, type and password, plus the subjects told
 * when it finishes.
 */
public class SessionInfo extends BaseConfig {
    private String source;
    private String outputFolder;
    private String password;
    private String targetName;
    /**
     * The archive type is a free-form String; nothing here limits its values.
     */
    private String type;

    /**
     * Synchronized for cross-thread adds; 2 is only a capacity hint, and a subject added twice is
     * stored twice.
     */
    private List<rx.subjects.Subject> subscriptions = Collections.synchronizedList(new ArrayList<rx.subjects.Subject>(2));

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addSubscription(rx.subjects.Subject subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The live list is returned, not a copy. Hold its lock while iterating, because a concurrent
     * addSubscription would otherwise break the iteration.
     */
    public List<rx.subjects.Subject> getSubscriptions() {
        return subscriptions;
    }
}
