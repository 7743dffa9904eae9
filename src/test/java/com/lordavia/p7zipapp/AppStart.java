/*
 * Runs the app under Robolectric on a 411 by 731 dp screen with native graphics, the way a
 * launcher would. The splash activity is set up, the main looper's clock moves 1.5 seconds, and
 * the intent the splash screen started is used to build MainAct. Once the Recent page stops
 * refreshing, the test prints the title, each tab, the Recent rows and the explorer rows. It then
 * draws the whole window into a bitmap and writes it as a PNG.
 */
package com.lordavia.p7zipapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.SplashActivity;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The start: runs the app in the host as a launcher would (README: mvn test -Dtest=AppStart).
 * It opens SplashActivity, follows it to MainAct, prints what the main screen shows and saves a
 * screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    @After
    public void tearDown() throws Exception {
        // Runs after the test even when it fails, so the host started in start() is stopped every
        // time.
        Host.stop();
    }

    @Test
    public void start() throws Exception {
        Host.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The main looper is paused, so delayed work only runs when its clock moves; 1.5 seconds
        // must cover whatever the splash screen waits before it starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Takes the intent the splash screen started, and MainAct is built from it so that it sees
        // the same extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        // The Recent page's refresh spinner stops once its list has loaded.
        final SwipeRefreshLayout recentRefresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
        Host.waitUntil(() -> !recentRefresh.isRefreshing());

        System.out.println("== " + main.getClass().getSimpleName() + ": " + main.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabbar);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // [x] marks the tab whose page the pager is showing.
            System.out.println((i == pager.getCurrentItem() ? "[x] " : "[ ] ") + tabs.getTabAt(i).getText());
        }
        ListAdapter recent = ((StickyListHeadersListView) main.findViewById(R.id.zip_list)).getAdapter();
        System.out.println("Recent: " + recent.getCount() + " archive(s)");
        for (int i = 0; i < recent.getCount(); i++) {
            // Each row is built fresh with no recycled view, and the pager serves as its parent.
            System.out.println("  " + texts(recent.getView(i, null, pager)));
        }
        RecyclerView explorer = (RecyclerView) main.findViewById(R.id.list_file);
        System.out.println("Explorer: " + explorer.getAdapter().getItemCount() + " row(s)");
        // Only rows the RecyclerView has laid out are its children, so fewer rows may print than
        // the adapter count above.
        for (int i = 0; i < explorer.getChildCount(); i++) {
            System.out.println("  " + texts(explorer.getChildAt(i)));
        }

        View root = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if either dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Joins, depth first, the text of each visible, non-empty TextView under view, with two spaces
     * after each; other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "  " : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
