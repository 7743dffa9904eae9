/*
 * Hooks that receive the hosting activity or fragment, and named events carrying a Bundle of
 * extras.
 */
package com.lordavia.p7zipapp.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface LifecycleListener {
    void bindActivity(Activity activity);

    void bindFragment(Fragment fragment);

    void handleEvent(String eventCode, Bundle extras);
}
