/*
 * Backs PreferenceStore with the app's default SharedPreferences, reached through the Context of
 * the AppLogger singleton, so every call needs AppLogger to hold a Context first. Each method
 * fetches the preferences again. Writes commit before returning, and reads give the stored value
 * or a fallback.
 */
package com.lordavia.preference.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.LifecycleBase;
import com.lordavia.preference.PreferenceStore;

/**
 * SharedPreferenceStore wrapper.
 *
 */
public class SharedPreferenceStore extends LifecycleBase implements PreferenceStore {

    /**
     * The same registry DefaultComponent supplies, written out here because this class extends
     * LifecycleBase directly.
     */
    @Override
    public AppLogger getRegistry() {
        return AppLogger.getInstance();
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean success result is not
        // checked here.
        edit.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    @Override
    public void putInt(String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    @Override
    public String getString(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key yields null; the getters with no default use fixed fallbacks of null,
        // false and 0.
        return sp.getString(key, null);
    }

    @Override
    public boolean getBoolean(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getBoolean(key, false);
    }

    @Override
    public long getLong(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getLong(key, 0);
    }

    @Override
    public String getStringOrDefault(String key, String def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // If the key holds another type, SharedPreferences throws ClassCastException; for example,
        // getStringOrDefault on a key saved with putInt throws.
        return sp.getString(key, def);
    }

    @Override
    public boolean getBooleanOrDefault(String key, boolean def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getBoolean(key, def);
    }

    @Override
    public int getIntOrDefault(String key, int def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key returns def, so getIntOrDefault("k", 5) gives 5 until putInt("k", ...) has
        // run.
        return sp.getInt(key, def);
    }

    @Override
    public long getLongOrDefault(String key, long def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getLong(key, def);
    }
}
