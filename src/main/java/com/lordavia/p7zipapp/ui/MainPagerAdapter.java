/*
 * Pager adapter with a fixed count of three. It builds each page fragment on first request and
 * returns the same instance afterwards: RecentFilesFragment at 0, AnalyticsFragment at 1 and
 * ThirdTabFragment at 2.
 */
package com.lordavia.p7zipapp.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordavia.p7zipapp.ui.analytics.AnalyticsFragment;
import com.lordavia.p7zipapp.ui.recent.RecentFilesFragment;
import com.lordavia.p7zipapp.ui.tasks.ThirdTabFragment;

import java.util.ArrayList;

/**
 * Fixed three-page adapter: recent files, file explorer, tasks.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>(3);

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        // Filled with three nulls so that set(pos) has a slot; set on an empty list throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            fragments.add(null);
        }
    }

    @Override
    public Fragment getItem(int pos) {
        // MainAct calls getItem for every index on each page change, and the caching here gives it
        // the same fragments each time.
        if (pos == 0) {
            Fragment recentFragment;
            if (fragments.get(pos) == null) {
                recentFragment = RecentFilesFragment.newInstance();
                fragments.set(pos, recentFragment);
            } else {
                recentFragment = fragments.get(pos);
            }
            return recentFragment;
        }
        if (1 == pos) {
            Fragment explorerFragment;
            if (fragments.get(pos) == null) {
                explorerFragment = AnalyticsFragment.newInstance();
                fragments.set(pos, explorerFragment);
            } else {
                explorerFragment = fragments.get(pos);
            }
            return explorerFragment;
        }
        if (2 == pos) {
            Fragment tasksFragment;
            if (fragments.get(pos) == null) {
                tasksFragment = ThirdTabFragment.newInstance();
                fragments.set(pos, tasksFragment);
            } else {
                tasksFragment = fragments.get(pos);
            }
            return tasksFragment;
        }

        // Any index outside 0 to 2 yields null.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the three slots and branches in getItem.
        return 3;
    }
}
