package com.lordavia.p7zipapp.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordavia.p7zipapp.ui.analytics.AnalyticsFragment;
import com.lordavia.p7zipapp.ui.recent.RecentFilesFragment;
import com.lordavia.p7zipapp.ui.tasks.ThirdTabFragment;

import java.util.ArrayList;

/**
 * Fixed three-page adapter: recent files, analytics, tasks.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled with three nulls so that set(pos, ...) works; each page is created the first time it
     * is asked for and then cached.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(3);

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        for (int i = 0; i < 3; i++) {
            fragments.add(null);
        }
    }

    @Override
    public Fragment getItem(int pos) {
        if (pos == 0) {
            Fragment f1;
            if (fragments.get(pos) == null) {
                f1 = RecentFilesFragment.newInstance();
                fragments.set(pos, f1);
            } else {
                f1 = fragments.get(pos);
            }
            return f1;
        }
        if (1 == pos) {
            Fragment f2;
            if (fragments.get(pos) == null) {
                f2 = AnalyticsFragment.goBack();
                fragments.set(pos, f2);
            } else {
                f2 = fragments.get(pos);
            }
            return f2;
        }
        if (2 == pos) {
            Fragment f3;
            if (fragments.get(pos) == null) {
                f3 = ThirdTabFragment.newInstance();
                fragments.set(pos, f3);
            } else {
                f3 = fragments.get(pos);
            }
            return f3;
        }

        // Any position outside 0 to 2 gets no fragment.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
