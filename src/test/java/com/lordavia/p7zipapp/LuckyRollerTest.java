/*
 * Exercises the lucky-roller wheel: spins to chosen prizes, the coupon prize's server round trip,
 * and the statistical spread of draws. spinTo forces each spin onto a known slot by starting it
 * with the pointer button and then overwriting the fragment's targetIndex by reflection. The
 * roller and the preference store are looked up by name in the AppLogger registry. The preference
 * values they share, such as the no-ad expiry, the coupon server and the coupon code, are seeded
 * or read back to check each prize's effect.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordavia.ad.NoOpAdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.api.LuckyRoller;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.ui.luckyroller.LuckyRollerAct;
import com.lordavia.p7zipapp.ui.luckyroller.LuckyRollerFragment;
import com.lordavia.p7zipapp.ui.luckyroller.WheelGroup;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.pro.rarextractor.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.CouponServer;

public class LuckyRollerTest extends AppTestBase {

    /**
     * Returns the preference service that prize results are written to; tests seed and read keys
     * through it.
     */
    private static PreferenceStore preferences() {
        return (PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE");
    }

    private static LuckyRoller roller() {
        return (LuckyRoller) AppLogger.getService("LUCKY_ROLLER_SERVICE");
    }

    /**
     * Spins the wheel; the draw is then replaced by prize index, and the spin runs to its end.
     */
    private static Dialog spinTo(LuckyRollerAct act, int index, String tag) throws Exception {
        // The fragment tag is spelled "LucyRollerFgt" and must match exactly for the fragment to
        // be found.
        LuckyRollerFragment fragment = (LuckyRollerFragment) act.getSupportFragmentManager().findFragmentByTag("LucyRollerFgt");
        fragment.getView().findViewById(R.id.point).performClick();
        // The click has already made a draw; writing targetIndex after it replaces that draw, so
        // the spin ends on the requested index.
        Field target = LuckyRollerFragment.class.getDeclaredField("targetIndex");
        target.setAccessible(true);
        target.setInt(fragment, index);
        // Runs 20 seconds of looper time so the whole spin, and the award dialog it opens, has
        // finished before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        DialogFragment award = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag doubles as the failure message, naming which award dialog did not appear.
        assertNotNull(tag, award);
        return award.getDialog();
    }

    @Test
    public void spinsToPrizesAndTheNoAdPrizeSetsItsExpiry() throws Exception {
        final FrameLayout[] adShownIn = new FrameLayout[1];
        // Replaces the registered ad service with one that only records the frame it was asked to
        // fill, so the native-ad prize can be checked without real ads.
        AppLogger.register("AD_SERVICE", new NoOpAdService() {
            @Override
            public void showBannerAd(String adResourceId, FrameLayout contentLayout, FrameLayout.LayoutParams adParams) {
                adShownIn[0] = contentLayout;
            }
        });
        ActivityController<LuckyRollerAct> controller = Robolectric.buildActivity(LuckyRollerAct.class, new Intent(app, LuckyRollerAct.class)).setup();
        LuckyRollerAct act = controller.get();
        // Taken before the spin so the expiry can be bounded from below as well as above.
        long before = System.currentTimeMillis();
        Dialog noAd = spinTo(act, 2, "AwardNoAdDlg");
        assertEquals("Congratulations! You won: No ads for 1 day", ((TextView) noAd.findViewById(R.id.desc)).getText().toString());
        long expiry = preferences().getLongOrDefault("KEY_NO_AD_EXPIRE", 0);
        // The expiry must be one day past some moment during the spin: at least before +
        // 86,400,000 ms and at most now + 86,400,000 ms.
        assertTrue(expiry >= before + 24 * 3600 * 1000L && expiry <= System.currentTimeMillis() + 24 * 3600 * 1000L);
        noAd.findViewById(R.id.btn_ok).performClick();
        idle();

        // The "thank you" prize has the ad service show an ad in its frame; OK closes it.
        Dialog nativeAd = spinTo(act, 4, "AwardNativeAdDlg");
        // The frame the award dialog offers must be the very frame object that was passed to
        // showBannerAd.
        assertSame(nativeAd.findViewById(R.id.frame_ad), adShownIn[0]);
        nativeAd.findViewById(R.id.btn_ok).performClick();
        idle();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("AwardNativeAdDlg"));

        // The first prize is a group: one of its apps is drawn and offered in the store.
        Dialog moreApp = spinTo(act, 0, "AwardMoreAppDlg");
        String name = ((TextView) moreApp.findViewById(R.id.app_name)).getText().toString();
        // Which app is drawn is random, so any one of the group's four names passes.
        assertTrue(name, name.equals(act.getString(R.string.app_name_music_pad)) || name.equals(act.getString(R.string.app_name_ringtone_cutter))
                || name.equals(act.getString(R.string.app_name_quick_toucher)) || name.equals(act.getString(R.string.app_name_rate_exchange)));
        moreApp.findViewById(R.id.btn_install).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // The light stops blinking once the screen is gone.
        Field blink = LuckyRollerFragment.class.getDeclaredField("blinkHandler");
        blink.setAccessible(true);
        // The handler is taken before destroy; after destroy, idling and a real-time sleep of 1.1
        // s, it must hold no message with what 0.
        Handler handler = (Handler) blink.get(act.getSupportFragmentManager().findFragmentByTag("LucyRollerFgt"));
        controller.destroy();
        idle();
        Thread.sleep(1100);
        assertFalse(handler.hasMessages(0));
    }

    @Test
    public void theCouponPrizeFetchesOneCodePerUserFromTheServer() throws Exception {
        CouponServer server = new CouponServer();
        // Whatever start() returns is stored under KEY_COUPON_SERVER, so the coupon fetch goes to
        // this local server.
        preferences().putString("KEY_COUPON_SERVER", server.start());
        try {
            // Without a code the coupon is never drawn; its first draw asks the server for one.
            LuckyRoller roller = roller();
            // Draws up to 100,000 times while no code is stored; each draw must avoid slot 1, and
            // the loop stops as soon as a fetch has saved a code.
            for (int i = 0; i < 100000 && preferences().getString("KEY_COUPON_CODE") == null; i++) {
                assertTrue(roller.getSelectedIndex() != 1);
            }
            waitUntil(() -> preferences().getString("KEY_COUPON_CODE") != null);
            String code = preferences().getString("KEY_COUPON_CODE");
            // The server's code must arrive with exactly 10 characters.
            assertEquals(10, code.length());

            final boolean[] done = new boolean[1];
            // A second fetch for the same user must succeed yet leave the stored code unchanged.
            service.fetchCoupon(new P7ZipAService.TaskCallback() {
                @Override
                public void onSuccess() {
                    done[0] = true;
                }

                @Override
                public void onFailure() {
                }
            });
            waitUntil(() -> done[0]);
            assertEquals(code, preferences().getString("KEY_COUPON_CODE"));

            LuckyRollerAct act = launch(LuckyRollerAct.class, new Intent(app, LuckyRollerAct.class));
            // The coupon award reuses the AwardNativeAdDlg tag and shows the stored code.
            Dialog coupon = spinTo(act, 1, "AwardNativeAdDlg");
            assertEquals(code, ((TextView) coupon.findViewById(R.id.coupon_code)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void slotsFollowTheWeightCodes() {
        // With a code stored the coupon slot can be drawn, so all six slots take part in the
        // counts.
        preferences().putString("KEY_COUPON_CODE", "CODE");
        LuckyRoller roller = roller();
        int[] counts = new int[6];
        int draws = 400000;
        for (int i = 0; i < draws; i++) {
            counts[roller.getSelectedIndex()]++;
        }
        // A code c takes 1/c of the wheel; the two zero codes share the rest.
        double[] expected = {0.49237, 0.001, 0.01, 1 / 300.0, 0.49237, 0.001};
        for (int i = 0; i < counts.length; i++) {
            double share = counts[i] / (double) draws;
            // Each share must lie within 20% of its expectation; for slot 1 that means 400 ± 80 of
            // the 400,000 draws.
            assertTrue(i + ": " + share, Math.abs(share - expected[i]) < expected[i] * 0.2);
        }
        // The group's four apps have zero codes too, so each is drawn as often.
        WheelGroup group = (WheelGroup) roller.getPrizes().get(0);
        int[] apps = new int[4];
        for (int i = 0; i < 4000; i++) {
            // getPrize(0) resolves the group to one of its apps; 4000 draws give about 1000 each,
            // and 800 to 1200 is accepted.
            apps[group.getItems().indexOf(roller.getPrize(0))]++;
        }
        for (int count : apps) {
            assertTrue("" + count, count > 800 && count < 1200);
        }
    }
}
