/*
 * Typed handle that looks up a service by string key and casts the result to T without checking.
 */
package com.lordavia.core;

import com.lordavia.core2.AppLogger;

public class ServiceRef<T> {
    private AppLogger registry;
    private String key;

    public ServiceRef(String key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        // A wrong T surfaces as a ClassCastException where the caller assigns the result.
        return (registry == null) ? (T) AppLogger.getService(key) : (T) registry.get(key);
    }
}
