/*
 * Typed key/value settings contract. It has puts for string, boolean, int and long, and getters
 * with and without a caller default; int has only the defaulted getter.
 */
package com.lordavia.preference;

public interface PreferenceStore {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    String getString(String key);

    String getStringOrDefault(String key, String def);

    boolean getBoolean(String key);

    boolean getBooleanOrDefault(String key, boolean def);

    long getLong(String key);

    int getIntOrDefault(String key, int def);

    long getLongOrDefault(String key, long def);

}
