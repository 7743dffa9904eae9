/*
 * Task settings for a run with a source, an output folder, an optional password and a cache flag,
 * built on BaseConfig's id, state, time and result. Rx subjects are collected in a list that
 * callers reach through getListeners.
 */
package com.lordavia.p7zipapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteConfig extends BaseConfig {

    private String source;
    private String outputFolder;
    private String password;
    private boolean cache;
    /**
     * A synchronized list, so add is safe across threads; duplicates are kept, and 2 is only a
     * capacity hint.
     */
    private List<rx.subjects.Subject> listeners = Collections.synchronizedList(new ArrayList<rx.subjects.Subject>(2));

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

    public void addListener(rx.subjects.Subject s) {
        this.listeners.add(s);
    }

    /**
     * Returns the live list. Iterate it inside synchronized(list), or a concurrent add can throw
     * ConcurrentModificationException.
     */
    public List<rx.subjects.Subject> getListeners() {
        return listeners;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
