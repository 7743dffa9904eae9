/*
 * Provides a LifecycleListener whose three methods do nothing, for places that require a listener
 * but need no activity, fragment or event handling.
 */
package com.lordavia.p7zipapp.api.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.core.DefaultComponent;
import com.lordavia.p7zipapp.api.LifecycleListener;

public class EmptyLifecycleListener extends DefaultComponent implements LifecycleListener {
    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void bindFragment(Fragment fragment) {

    }

    @Override
    public void handleEvent(String eventCode, Bundle extras) {

    }

}
