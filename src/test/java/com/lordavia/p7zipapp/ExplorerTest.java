/*
 * Tests MainAct's file explorer page: listing order, breadcrumbs, moving between folders, refresh
 * by pull, and opening an archive. Navigation is tried by row, back key, parent row, crumb and the
 * primary-folder button. The helpers lay the RecyclerView out at a fixed size so its rows exist as
 * children, read them as names, and find the row to click.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.fileexplorer.FileExplorerFragment;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ExplorerTest extends AppTestBase {

    /**
     * Returns the first explorer fragment MainAct holds, and fails the test if it has none.
     */
    static FileExplorerFragment explorer(MainAct main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileExplorerFragment) {
                return (FileExplorerFragment) fragment;
            }
        }
        throw new AssertionError("no explorer page");
    }

    /**
     * The rows as shown: ".." for the parent row, else the file name.
     */
    static List<String> rows(RecyclerView list) {
        idle();
        // Lays the list out 1080 pixels wide and at most 4000 high, so rows that fit are bound as
        // children; rows past that height are not listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The parent row is told apart by its visible parent marker, not by its name text.
            names.add(row.findViewById(R.id.file_parent).getVisibility() == View.VISIBLE
                    ? ".." : ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, String name) {
        // rows() lists in child order, so the same index also picks the child view.
        int index = rows(list).indexOf(name);
        if (index < 0) {
            throw new AssertionError("no row " + name + " in " + rows(list));
        }
        return list.getChildAt(index);
    }

    private static String crumbs(LinearLayout container) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView crumb = (TextView) container.getChildAt(i);
            // The selected crumb, which is the folder shown, is bracketed.
            builder.append(crumb.isSelected() ? "[" + crumb.getText() + "]" : crumb.getText());
        }
        return builder.toString();
    }

    @Test
    public void foldersNewestFirstWithCrumbsParentRowBackAndRefresh() throws Exception {
        write("old/inner/deep.txt", "x");
        write("new/n.txt", "y");
        write("a.txt", "z");
        // The modified times (new after a.txt after old) set the expected order below: newest
        // first, with folders and files mixed.
        new File(Host.SDCARD, "old").setLastModified(1000000000000L);
        new File(Host.SDCARD, "a.txt").setLastModified(1100000000000L);
        new File(Host.SDCARD, "new").setLastModified(1200000000000L);
        MainAct main = launch(MainAct.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        FileExplorerFragment fragment = explorer(main);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list_file);
        LinearLayout crumbs = (LinearLayout) fragment.getView().findViewById(R.id.breadcrumbs_container);
        // Four items: the parent row and the three entries.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        assertEquals("[.., new, a.txt, old]", rows(list).toString());
        assertEquals("/>mnt>[sdcard]", crumbs(crumbs));

        row(list, "old").performClick();
        waitUntil(() -> rows(list).contains("inner"));
        assertEquals("/>mnt>sdcard>[old]", crumbs(crumbs));
        row(list, "inner").performClick();
        waitUntil(() -> rows(list).contains("deep.txt"));
        assertEquals("/>mnt>sdcard>old>[inner]", crumbs(crumbs));

        // Back goes up one folder, the parent row too, and a crumb jumps to its folder.
        assertTrue(fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        waitUntil(() -> rows(list).contains("inner"));
        row(list, "..").performClick();
        waitUntil(() -> rows(list).contains("old"));
        // The crumb at index 2 leads to mnt, whose listing holds sdcard.
        crumbs.getChildAt(2).performClick();
        waitUntil(() -> rows(list).contains("sdcard"));
        assertEquals("/>[mnt]", crumbs(crumbs));

        // The primary-folder button returns to the start folder; a pull refreshes it.
        fragment.getView().findViewById(R.id.btn_primary_folder).performClick();
        waitUntil(() -> rows(list).contains("old"));
        write("newest.txt", "n");
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        // The new file is the newest, so it comes straight after the parent row.
        waitUntil(() -> rows(list).get(1).equals("newest.txt"));
    }

    @Test
    public void tappingAnArchiveBrowsesIt() throws Exception {
        write("docs/a.txt", "alpha");
        pack("docs.tar", new File(Host.SDCARD, "docs"), null);
        MainAct main = launch(MainAct.class, null);
        final RecyclerView list = (RecyclerView) explorer(main).getView().findViewById(R.id.list_file);
        waitUntil(() -> rows(list).contains("docs.tar"));
        row(list, "docs.tar").performClick();
        // The next activity is awaited rather than expected at once.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        BrowseFileAct browse = follow(BrowseFileAct.class);
        // The browsed folder must hold the archive's content, docs/a.txt.
        assertTrue(new File(browse.getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"), "docs/a.txt").isFile());
    }
}
