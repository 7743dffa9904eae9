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
    private List<rx.g.c> listeners = Collections.synchronizedList(new ArrayList<rx.g.c>(2));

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

    public void addListener(rx.g.c s) {
        this.listeners.add(s);
    }

    /**
     * Live list; changes are visible to this config.
     */
    public List<rx.g.c> getListeners() {
        return listeners;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
