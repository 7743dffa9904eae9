/*
 * Gives LifecycleBase the process-wide AppLogger singleton as its registry.
 */
package com.lordavia.core;

import com.lordavia.core2.AppLogger;

public class DefaultComponent extends LifecycleBase {
    @Override
    public AppLogger getRegistry() {
        return AppLogger.getInstance();
    }
}
