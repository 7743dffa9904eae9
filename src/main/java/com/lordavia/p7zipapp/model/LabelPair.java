/*
 * Key/value strings with getters only; no setter or constructor here assigns them.
 */
package com.lordavia.p7zipapp.model;

public class LabelPair {
    private String value;
    private String key;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
