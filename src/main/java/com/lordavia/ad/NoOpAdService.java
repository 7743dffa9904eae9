/*
 * Ad service that shows no ads. Most calls return at once; the banner calls hide the container,
 * and the splash reports completion after a delay. It is registered as the app's AD_SERVICE.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.DefaultComponent;

public class NoOpAdService extends DefaultComponent implements AdService {
    @Override
    public void loadAd(String adResourceId) {
        // Nothing
    }

    @Override
    public void showAd(String adResourceId, Activity ctx) {
        // nothing
    }

    @Override
    public void closeAd(String adResourceId) {
        // nothing
    }

    @Override
    public void destroyAd(String adResourceId) {
        // nothing
    }

    @Override
    public void attachBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams) {
        // GONE rather than INVISIBLE, so the empty banner slot takes no layout space; the ad id
        // and params are ignored.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams) {
        // Same as attachBannerAd: with no ad to show, the slot is collapsed.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showInterstitial(String adResourceId, Activity ctx) {
        // nothing
    }

    @Override
    public void hideBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams) {

    }

    @Override
    public void showSplash(ViewGroup parent, final AdCallback callback) {
        // With a null callback nothing is scheduled and the splash never signals completion.
        if (callback != null) {
            // 한참 후, callback 호출.
            AppLogger.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            }, 1000);
        }

    }
}
