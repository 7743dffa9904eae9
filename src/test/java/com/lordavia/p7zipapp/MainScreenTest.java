/*
 * Covers the main screen and its entry points: service start-up and the splash hand-off, tab and
 * pager sync with the toolbar menu, the Back exit popup, the timed rate prompt, and the settings
 * list of other apps. Rating is tracked by the KEY_IS_COMMENTED preference. Both the exit popup
 * and the rate dialog set it, and later Back presses and launches check it before offering to rate
 * again. Each test launches its own MainAct and inspects popups, fragments and started intents
 * through Robolectric shadows.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.core.LifecycleBase;
import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.SplashActivity;
import com.lordavia.p7zipapp.ui.dialog.RateDialogFragment;
import com.lordavia.p7zipapp.ui.p7zip.CompressDialog;
import com.lordavia.p7zipapp.ui.settings.GetMoreActivity;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.pro.rarextractor.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    private static PreferenceStore preferences() {
        return (PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE");
    }

    @Test
    public void startLoadsEveryServiceAndTheSplashOpensTheMainScreen() throws Exception {
        // Every service registered under these exact names must have begun loading and hold the
        // application as its context.
        String[] names = {"MEDIA_STORE_SERVICE", "P7ZIP_SERVICE", "LOCAL_FILE_SERVICE", "DISK_CACHE_SERVICE",
                "WALLF_PREFERENCE_SERVICE", "REMOTE_SERVICE", "AD_SERVICE", "ANALYTICS_SERVICE", "LUCKY_ROLLER_SERVICE"};
        for (String name : names) {
            LifecycleBase service = AppLogger.getService(name);
            assertTrue(name, service.isLoadStarted());
            assertEquals(app, service.getContext());
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash finish and start the main screen, which follow
        // then picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        MainAct main = follow(MainAct.class);
        // The lucky roller entry is hidden on a fresh start.
        assertEquals(View.GONE, main.findViewById(R.id.lucky_roller).getVisibility());
    }

    @Test
    public void tabsFollowThePagerAndTheMenuFollowsTheTab() throws Exception {
        MainAct main = launch(MainAct.class, null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabbar);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Tab labels are joined with single spaces, so one comparison checks all three tabs' order
        // and text.
        assertEquals("Recent Explorer Tasks", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The clear-tasks item is shown only on the Tasks tab, so it is hidden on the starting
        // tab.
        assertFalse(toolbar.getMenu().findItem(R.id.opt_clear_tasks).isVisible());

        pager.setCurrentItem(2);
        idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        // Moving the pager selects the matching tab and shows clear-tasks; selecting a tab below
        // moves the pager back and hides it.
        assertTrue(toolbar.getMenu().findItem(R.id.opt_clear_tasks).isVisible());
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(toolbar.getMenu().findItem(R.id.opt_clear_tasks).isVisible());

        shadowOf(main).clickMenuItem(R.id.opt_compress_to);
        idle();
        // The compress menu item opens the compress dialog under the CompressFileDlg tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CompressFileDlg") instanceof CompressDialog);
    }

    @Test
    public void backShowsTheExitPopupWhoseRateButtonRatesOnce() throws Exception {
        MainAct main = launch(MainAct.class, null);
        main.onBackPressed();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_goto_rate).performClick();
        // The rate button opens a market URI for this app's package and records the rating, but
        // leaves the screen open.
        assertEquals("market://details?id=com.lordavia.pro.rarextractor", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(preferences().getBoolean("KEY_IS_COMMENTED"));
        assertFalse(main.isFinishing());

        // Once rated, Back offers cancel instead of rating; only the exit button closes the screen.
        main.onBackPressed();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // With KEY_IS_COMMENTED set, the popup has no rate button.
        assertNull(window.getContentView().findViewById(R.id.btn_goto_rate));
        window.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(window.isShowing());
        main.onBackPressed();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptShowsAfterResumeUntilRated() throws Exception {
        org.robolectric.android.controller.ActivityController<MainAct> left = Robolectric.buildActivity(MainAct.class).setup();
        // A paused screen must not show the prompt, even after 3 seconds of looper time.
        left.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(left.get().getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));

        MainAct main = launch(MainAct.class, null);
        // A resumed screen shows the rate dialog within 3 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RateDialogFragment rate = (RateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        assertEquals(main.getString(R.string.title_goto_comment), ((TextView) rate.getDialog().findViewById(R.id.tv_title)).getText().toString());
        rate.getDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(preferences().getBoolean("KEY_IS_COMMENTED"));

        MainAct again = launch(MainAct.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After rating, a fresh launch shows no prompt.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    @Test
    public void settingsListsTheOtherAppsAndOpensTheirStorePage() throws Exception {
        MainAct main = launch(MainAct.class, null);
        shadowOf(main).clickMenuItem(R.id.opt_settings);
        GetMoreActivity more = follow(GetMoreActivity.class);
        ListView list = (ListView) more.findViewById(R.id.more_app_list);
        assertEquals(4, list.getAdapter().getCount());
        // getView builds a fresh row for position 1, the second app in the list, so its name and
        // description can be read without a layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(more.getString(R.string.app_name_ringtone_cutter), ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(more.getString(R.string.app_desc_ringtone_cutter), ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
        // Clicking row 1 opens that app's store page over https.
        list.performItemClick(row, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.ringtonemaker", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
