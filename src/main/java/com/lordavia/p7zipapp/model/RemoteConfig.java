package com.lordavia.p7zipapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteConfig extends BaseConfig {

    private String url;
    private String username;
    private String key;
    private boolean enabled;
    /**
     * Synchronized; lock it while iterating what getListeners returns.
     */
    private List<rx.subjects.Subject> listeners = Collections.synchronizedList(new ArrayList<rx.subjects.Subject>(2));

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addListener(rx.subjects.Subject s) {
        this.listeners.add(s);
    }

    /**
     * Live list; changes are visible to this config.
     */
    public List<rx.subjects.Subject> getListeners() {
        return listeners;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
