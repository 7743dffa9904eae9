/*
 * Contract for ads keyed by an ad resource id: load, show, close and destroy an ad, place or hide
 * a banner inside a caller's FrameLayout, show an interstitial, and run a splash that reports back
 * through AdCallback.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface AdService {
    void loadAd(String adResourceId);

    void showAd(String adResourceId, Activity ctx);

    void closeAd(String adResourceId);

    void destroyAd(String adResourceId);

    void attachBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams);

    void showBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams);

    void showInterstitial(String adResourceId, Activity ctx);

    void hideBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams);

    void showSplash(ViewGroup parent, AdCallback callback);

    interface AdCallback {
        /**
         * The splash's single completion signal, which callers use to move on.
         */
        void onComplete();
    }
}
