package com.lordavia.p7zipapp.ui;

import android.os.Bundle;
import android.support.v4.b.l;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.LifecycleListener;

/**
 * Base fragment that reports each resume to the analytics service.
 */
public class BaseFragment extends l {
    private ServiceRef<LifecycleListener> analytics;
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Built at create time, because the resume callback below uses it.
        analytics = AppLogger.builder("ANALYTICS_SERVICE");
    }

    @Override
    public void s() {
        super.s();
        analytics.get().bindFragment(this);
    }
}
