/*
 * Main screen with a toolbar, a three-page ViewPager kept in step with a TabLayout, a banner ad,
 * and an exit popup shown on back. A swipe selects the matching tab and a tab tap moves the pager.
 * Each page change tells every page fragment whether it is hidden and rebuilds the menu, so the
 * clear-tasks item appears only on the third page. Resume and pause drive a rating prompter,
 * interstitial ads and BaseActivity's home check, which loads an ad when the user returns from the
 * home screen.
 */
package com.lordavia.p7zipapp.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.ui.p7zip.CompressDialog;
import com.lordavia.p7zipapp.ui.luckyroller.LuckyRollerAct;
import com.lordavia.p7zipapp.ui.settings.GetMoreActivity;
import com.lordavia.p7zipapp.util.CommentPrompter;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.p7zipapp.util.ScreenUtils;
import com.lordavia.pro.rarextractor.R;

public class MainAct extends BaseActivity {
    private CommentPrompter<MainAct> commentPrompter = new CommentPrompter<>(this);
    /**
     * Passed to runOnReturn, so the ad loads only after the home check found the app had been sent
     * to the background.
     */
    private Runnable showAdRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            getAdService().get().loadAd("MainAct");
                                        }
                                    };
    /**
     * Index of the tab the tab listener last moved the pager to; starts at 0, the first page.
     */
    private int selectedTab;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ServiceRef<P7ZipServiceProvider> remoteService;
    private ServiceRef<PreferenceStore> preferenceService2;
    private View rootView;
    /**
     * Created on the first back press and reused; its content view is replaced each time.
     */
    private PopupWindow exitPopup;
    private FrameLayout bannerFrame;

    @Override
    protected String getAdTag() {
        // BaseActivity's ad calls all receive this null tag; this screen makes its own ad calls
        // under the tag MainAct.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: it fills the service refs that loadBannerAd reads
        // through getAdService.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        rootView = findViewById(R.id.act_main);
        bannerFrame = (FrameLayout) findViewById(R.id.banner_frame);
        setupToolbar();
        setupViewPager();
        setupTabBar();
        remoteService = AppLogger.serviceRef("REMOTE_SERVICE");
        preferenceService2 = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
        loadBannerAd();

        FloatingActionButton luckyRollerBtn = (FloatingActionButton) findViewById(R.id.lucky_roller);
        // When the version string ends in _pro the lucky roller button is hidden; otherwise it
        // opens LuckyRollerAct.
        if ("version_google_play_pro".endsWith("_pro")) {
            luckyRollerBtn.setVisibility(View.GONE);
        } else {
            luckyRollerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainAct.this, LuckyRollerAct.class);
                    startActivity(intent);
                }
            });
        }
        com.b.a.b.a(this, getResources().getColor(R.color.colorPrimaryDark), 0);
    }


    private void loadBannerAd() {
        if ("version_google_play_pro".endsWith("_pro")) {
            bannerFrame.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            getAdService().get().showBannerAd("MainAct", bannerFrame, bannerParams);
        }
    }

    private void updateBannerVisibility() {
        // Runs on every resume, so the banner reappears once the ad-free time has passed.
        // KEY_NO_AD_EXPIRE is compared with System.currentTimeMillis(); the default 0 always lies
        // in the past, so with no stored expiry the banner shows.
        if (!"version_google_play_pro".endsWith("_pro")) {
            //如果在屏蔽广告期间内，就隐藏掉banner条
            if (preferenceService2.get().getLongOrDefault("KEY_NO_AD_EXPIRE", 0L) > System.currentTimeMillis()) {
                bannerFrame.setVisibility(View.GONE);
            } else {
                bannerFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置顶部bar
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onResume() {
        // super.onResume already binds analytics and shows an interstitial under the null base
        // tag; the MainAct one is shown below.
        super.onResume();
        commentPrompter.onResume();
        updateBannerVisibility();

        getAdService().get().showInterstitial("MainAct", this);
        // Cancels the home check posted on pause; if that check found the launcher on top, the ad
        // loads now.
        runOnReturn(showAdRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        commentPrompter.onPause();
        // super.onPause already ran destroyAd with the null base tag; this removes the MainAct ad
        // as well.
        getAdService().get().destroyAd("MainAct");
        // Starts the one-second home check that the next onResume resolves.
        scheduleHomeCheck();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_act, menu);
        if ("version_google_play_pro".endsWith("_pro")) {
             menu.findItem(R.id.opt_ad).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem cleanTask = menu.findItem(R.id.opt_clear_tasks);
        // Page 2 is the ThirdTabFragment page; onPageSelected calls invalidateOptionsMenu, so this
        // runs again after each page change.
        if (viewPager.getCurrentItem() == 2) {
            cleanTask.setVisible(true);
        } else {
            cleanTask.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.opt_compress_to) {
            showCompressDialog();
        } else if (itemId == R.id.opt_settings) {
            startActivity(new Intent(this, GetMoreActivity.class));
        } else if (itemId == R.id.opt_clear_tasks) {
            // Asks the P7Zip service from REMOTE_SERVICE to drop its finished tasks.
            remoteService.get().getP7ZipService().removeFinishedTasks();
        } else if (itemId == R.id.opt_ad) {
            showInterstitialAd();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInterstitialAd() {
        getAdService().get().loadAd("MainAct");
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Selecting the tab triggers onTabSelected, which moves the pager to the page
                // already shown and records the index in selectedTab, keeping the two in step
                // after a swipe.
                TabLayout.Tab tab = tabLayout.getTabAt(pos);
                if (tab != null) {
                    tab.select();
                }
                // getItem returns the adapter's cached fragment for each index, creating it if
                // absent; every page except the selected one is told it is hidden.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = pagerAdapter.getItem(i);
                    if (fragment != null) {
                        if (i != pos) {
                            fragment.onHiddenChanged(true);
                        } else {
                            fragment.onHiddenChanged(false);
                        }
                    }
                }
                MainAct.this.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 2 with three pages keeps every page alive wherever the user is.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = adapter;
        this.viewPager = viewPager;
    }

    private MainPagerAdapter pagerAdapter;


    /**
     * 主屏tab bar
     */
    private void setupTabBar() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Ignores a selection of the tab already recorded, so no redundant page change is
                // made.
                if (tab == tabLayout.getTabAt(selectedTab)) {
                    return;
                }

                // Finds the tab's index by identity, scrolls the pager there with animation and
                // records it; a tab that is not found changes nothing.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab candidate = tabLayout.getTabAt(i);
                    if (candidate == tab) {
                        viewPager.setCurrentItem(i, true);
                        selectedTab = i;
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        this.tabLayout = tabLayout;
    }

    private void showCompressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // An earlier dialog under the same tag is removed in the same transaction, so at most one
        // compress dialog is shown.
        CompressDialog compressDlgFrag = (CompressDialog) fm.findFragmentByTag("CompressFileDlg");

        if (compressDlgFrag != null) {
            ft.remove(compressDlgFrag);
        }

        compressDlgFrag = CompressDialog.newInstance();
        compressDlgFrag.show(ft, "CompressFileDlg");
    }

    @Override
    public void onBackPressed() {
        showExitPopup();
    }

    private void showExitPopup() {
        View popView;
        Button exitBtn;
        Button gotoRateBtn;
        // Until the user has rated, the popup offers a rate button; afterwards it offers a cancel
        // button plus an exit banner ad.
        if (!((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE")).getBoolean("KEY_IS_COMMENTED")) {
            popView = View.inflate(this, R.layout.pop_comment_exit, null);
            exitBtn = (Button) popView.findViewById(R.id.btn_sure_exit);
            gotoRateBtn = (Button) popView.findViewById(R.id.btn_goto_rate);
        } else {
            popView = View.inflate(this, R.layout.pop_normal_exit, null);
            exitBtn = (Button) popView.findViewById(R.id.btn_sure_exit);
            gotoRateBtn = (Button) popView.findViewById(R.id.btn_cancel);

            FrameLayout exitMenuAd = (FrameLayout) popView.findViewById(R.id.exit_menu_ad);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The ad height is 100 dp in pixels: at density 3.0 that is 300 px, and the cast
            // truncates, so density 2.625 gives 262.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(dm.density*100));

            getAdService().get().attachBannerAd("MainAct_EXIT", exitMenuAd, params);
        }
        // Checked for null before use; the one listener serves both the rate and the cancel
        // buttons.
        if (gotoRateBtn != null) {
            gotoRateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Only the rate button opens the rating page and sets KEY_IS_COMMENTED, so
                    // later popups use the normal layout; the cancel button only dismisses.
                    if (view.getId() == R.id.btn_goto_rate) {
                        IntentUtils.rateApp(MainAct.this);
                        ((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE")).putBoolean("KEY_IS_COMMENTED", true);
                    }
                    exitPopup.dismiss();
                }
            });
        }
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                exitPopup.dismiss();
                finish();
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                exitPopup.dismiss();
            }
        });

        // Built once at full-screen size; a background drawable together with setOutsideTouchable
        // lets outside touches dismiss it, and focusable lets it take key events.
        if (exitPopup == null) {
            exitPopup = new PopupWindow(this);
            exitPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

            int height = ScreenUtils.getScreenSize(this).y;
            exitPopup.setHeight(height);
            exitPopup.setBackgroundDrawable(new BitmapDrawable());
            exitPopup.setAnimationStyle(R.style.pop_bottom_menu);
            exitPopup.setFocusable(true);
            exitPopup.setOutsideTouchable(true);
        }
        exitPopup.setContentView(popView);
        // Shown at the top-left of the root view's window; update applies the settings to the
        // popup while it is showing.
        exitPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        exitPopup.update();
    }
}
