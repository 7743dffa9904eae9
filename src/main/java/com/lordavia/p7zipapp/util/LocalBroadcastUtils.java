/*
 * Static wrappers over LocalBroadcastManager that take its context from AppLogger's instance, so
 * callers need no context of their own. Every call goes through the same process-wide manager, so
 * a receiver registered here can also be unregistered here.
 */
package com.lordavia.p7zipapp.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lordavia.core2.AppLogger;

/**
 * In-process broadcasts through LocalBroadcastManager on the application context.
 */
public class LocalBroadcastUtils {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getManager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        getManager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        getManager().sendBroadcast(intent);
    }

    private static LocalBroadcastManager getManager() {
        // Fetched on every call rather than cached, which is cheap because getInstance returns a
        // singleton.
        return LocalBroadcastManager.getInstance(AppLogger.getInstance().getContext());
    }
}
