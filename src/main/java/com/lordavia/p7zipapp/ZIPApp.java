/*
 * Application entry point that builds the log config and fills the service registry before
 * anything else runs.
 */
package com.lordavia.p7zipapp;

import android.app.Application;

import com.lordavia.ad.NoOpAdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.core2.LogConfig;
import com.lordavia.preference.impl.SharedPreferenceStore;
import com.lordavia.p7zipapp.api.impl.DiskCacheStore;
import com.lordavia.p7zipapp.api.impl.EmptyLifecycleListener;
import com.lordavia.p7zipapp.api.impl.LocalFileLister;
import com.lordavia.p7zipapp.api.impl.LuckyRollerImpl;
import com.lordavia.p7zipapp.api.impl.MediaStoreService;
import com.lordavia.p7zipapp.api.impl.P7ZipOperations;
import com.lordavia.p7zipapp.api.impl.P7ZipServiceConnector;

public class ZIPApp extends Application {

    @Override
    public void onCreate() {
        // The super call comes first, so the Application is fully set up before services are
        // registered.
        super.onCreate();

        // Debug logging is turned off, and a feedback mail target is set for the logger.
        LogConfig logConfig = new LogConfig();
        logConfig.setDebug(false);
        logConfig.setMailTo("feedback@mail.example");

        // Each key string here is what AppLogger.getService and ServiceRef look up; for example,
        // ServiceRef("AD_SERVICE").get() resolves to the NoOpAdService below. A key spelled
        // differently finds a different entry.
        AppLogger.register("MEDIA_STORE_SERVICE", new MediaStoreService());
        AppLogger.register("P7ZIP_SERVICE", new P7ZipOperations());
        AppLogger.register("LOCAL_FILE_SERVICE", new LocalFileLister());
        AppLogger.register("DISK_CACHE_SERVICE", new DiskCacheStore());
        AppLogger.register("WALLF_PREFERENCE_SERVICE", new SharedPreferenceStore());
        AppLogger.register("REMOTE_SERVICE", new P7ZipServiceConnector());
        AppLogger.register("AD_SERVICE", new NoOpAdService());
        AppLogger.register("ANALYTICS_SERVICE", new EmptyLifecycleListener());
        AppLogger.register("LUCKY_ROLLER_SERVICE", new LuckyRollerImpl());
        // Runs after all nine registrations, passing the Application and the config.
        AppLogger.init(this, logConfig);
    }


    /**
     * Android calls onTerminate only in emulated process environments, so AppLogger.destroy cannot
     * be relied on to run on real devices.
     */
    @Override public void onTerminate() {
        AppLogger.destroy();
        super.onTerminate();

    }
}
