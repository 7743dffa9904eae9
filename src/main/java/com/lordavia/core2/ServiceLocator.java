/*
 * Declares how loading of the registered services is started and stopped, and how each loaded
 * service is reported.
 */
package com.lordavia.core2;

import com.lordavia.core.LifecycleBase;

public interface ServiceLocator {

    void start();

    void stop();

    interface Listener {
        void onLoaded(LifecycleBase service);
    }
}
