package com.lordavia.p7zipapp.ui.analytics;

import android.os.Bundle;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.LifecycleListener;
import com.lordavia.p7zipapp.ui.fileexplorer.FileExplorerFragment;

/**
 * Fragment that extends the file explorer screen and binds itself to the service registered as
 * "ANALYTICS_SERVICE" each time onResume() runs.
 */
public class AnalyticsFragment extends FileExplorerFragment {

	public static AnalyticsFragment newInstance() {
		return new AnalyticsFragment();
	}

	private ServiceRef<LifecycleListener> analyticsService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reference is looked up here, so onResume() relies on onCreate(Bundle) having already run.
		analyticsService=AppLogger.serviceRef("ANALYTICS_SERVICE");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register this screen with the analytics service
		analyticsService.get().bindFragment(this);
	}
}
