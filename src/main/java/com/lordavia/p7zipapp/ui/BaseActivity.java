/*
 * Base screen that fetches shared services from AppLogger, shows and removes ads keyed by the
 * subclass's tag, and binds itself to the analytics listener on each resume. It also detects a
 * trip to the home screen: subclasses call scheduleHomeCheck on pause and runOnReturn on resume.
 * Both flags are kept in the shared preference store.
 */
package com.lordavia.p7zipapp.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.ad.AdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.LifecycleListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private ServiceRef<LifecycleListener> analytics;
    private ServiceRef<AdService> adService;
    private ServiceRef<PreferenceStore> preferenceService;
    /**
     * Tag that keys this screen's ads in showAd, showInterstitial, closeAd and destroyAd.
     */
    protected abstract String getAdTag();
    /**
     * Created lazily by scheduleHomeCheck, so it may still be null here.
     */
    private Handler handler;
    private boolean destroyed = false;

    /**
     * 检查应用是否已被切到后台：
     * 如果在此期间未回到前台，且当前最上层的是桌面，则将KEY_APP_IS_HIDDEN设置为true。
     * 检查出错时也视为已被切到后台。
     */
    private Runnable homeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            PreferenceStore store = (PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE");
            // KEY_APP_IS_SHOWN still false means runOnReturn did not run within the delay, so no
            // resume happened.
            if (!store.getBoolean("KEY_APP_IS_SHOWN")) {
                try {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    // Finds which package currently handles the home intent, so the check does not
                    // depend on one launcher.
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    String currentHomePackage = resolveInfo.activityInfo.packageName;

                    // Only the top task is fetched; if its top activity belongs to the launcher
                    // package the user went home. A null or empty list leaves the flag unchanged.
                    List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
                    if (taskInfos != null && taskInfos.size() > 0) {
                        if (taskInfos.get(0).topActivity.getPackageName().equals(currentHomePackage)) {
                            store.putBoolean("KEY_APP_IS_HIDDEN", true);
                        }

                    }
                } catch (Exception e) {
                    store.putBoolean("KEY_APP_IS_HIDDEN", true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AppLogger.serviceRef("ANALYTICS_SERVICE");
        preferenceService = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
        adService = AppLogger.serviceRef("AD_SERVICE");
        // The refs are filled just above, so a subclass may use getAdService only after calling
        // super.onCreate.
        adService.get().showAd(getAdTag(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.get().bindActivity(this);

        adService.get().showInterstitial(getAdTag(), this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        adService.get().closeAd(getAdTag());
        // Clears the hidden flag so a stale value cannot trigger a later screen's runOnReturn
        // action.
        preferenceService.get().putBoolean("KEY_APP_IS_HIDDEN", false);
        if (handler != null) {
            handler.removeCallbacks(homeCheckRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adService.get().destroyAd(getAdTag());
        super.onPause();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * 将KEY_APP_IS_SHOWN设置为false，1秒后检查应用是否已被切到后台。
     */
    protected void scheduleHomeCheck() {
        PreferenceStore store = ((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE"));
        store.putBoolean("KEY_APP_IS_SHOWN", false);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // A second pause while a check is pending posts another copy; removeCallbacks in
        // runOnReturn drops all of them.
        handler.postDelayed(homeCheckRunnable, 1000L);
    }

    /**
     * 回到前台时调用：取消后台检查，如果之前已被切到后台，则执行runnable。
     *
     * @param runnable 从后台回来时执行的操作
     */
    protected void runOnReturn(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(homeCheckRunnable);
        }
        PreferenceStore store = ((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE"));
        store.putBoolean("KEY_APP_IS_SHOWN", true);
        if (store.getBooleanOrDefault("KEY_APP_IS_HIDDEN", false)) {
            runnable.run();
            // Cleared after the action so it runs at most once per trip to the background.
            store.putBoolean("KEY_APP_IS_HIDDEN", false);
        }
    }

    public ServiceRef<AdService> getAdService() {
        return adService;
    }
}
