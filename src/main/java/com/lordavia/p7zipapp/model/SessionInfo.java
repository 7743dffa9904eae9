package com.lordavia.p7zipapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connection details plus subscriptions tied to the session.
 */
public class SessionInfo extends BaseConfig {
    private String host;
    private String user;
    private String password;
    private String path;
    private String token;

    /**
     * Synchronized list; iterating the list returned by getSubscriptions still needs the caller to
     * lock it.
     */
    private List<rx.subjects.Subject> subscriptions = Collections.synchronizedList(new ArrayList<rx.subjects.Subject>(2));

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void addSubscription(rx.subjects.Subject subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<rx.subjects.Subject> getSubscriptions() {
        return subscriptions;
    }
}
