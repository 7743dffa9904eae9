/*
 * Base fragment that fetches the analytics listener when created and binds the fragment to it on
 * every resume, so subclasses must call both super methods.
 */
package com.lordavia.p7zipapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.LifecycleListener;

public class BaseFragment extends Fragment {
    private ServiceRef<LifecycleListener> analytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AppLogger.serviceRef("ANALYTICS_SERVICE");
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.get().bindFragment(this);
    }
}
