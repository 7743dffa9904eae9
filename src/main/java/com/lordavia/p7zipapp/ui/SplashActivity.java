/*
 * Launch screen that starts a shimmer animation. It then either shows a splash ad and opens
 * MainAct when the ad service reports completion, or opens MainAct after one second.
 */
package com.lordavia.p7zipapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.lordavia.ad.AdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.pro.rarextractor.R;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * 启动Act，延时跳转到主页
 */
public class SplashActivity extends AppCompatActivity {
    private ShimmerTextView shimmerView;
    private com.romainpiel.shimmer.Shimmer shimmer;

    private ServiceRef<AdService> adService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        com.b.a.b.a(this, 0);
        shimmerView = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        shimmer = new com.romainpiel.shimmer.Shimmer();
        shimmer.start(shimmerView);

        // Ad-free while the stored KEY_NO_AD_EXPIRE millisecond time lies ahead of now; the
        // default 0 never does.
        boolean isAdFree = ((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE")).getLongOrDefault("KEY_NO_AD_EXPIRE", 0L) > System.currentTimeMillis();
        boolean needShowAd = !"version_google_play_pro".endsWith("_pro") && !isAdFree;
        if (needShowAd) {
            // The ad service ref is fetched only on this branch, so adService stays null
            // otherwise.
            adService = AppLogger.serviceRef("AD_SERVICE");

            FrameLayout splashAdFrame = (FrameLayout) findViewById(R.id.splash_ad);
            adService.get().showSplash(splashAdFrame, new AdService.AdCallback() {
                @Override
                public void onComplete() {
                    navigateToMain();
                }
            });
        } else {
            // Without an ad, navigation waits a fixed 1000 ms.
            AppLogger.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 1000L);
        }
    }

    private void navigateToMain() {
        startActivity(new Intent(this, MainAct.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing after the start removes the splash from the back stack, so pressing back in
        // MainAct does not return here.
        finish();
    }
}
