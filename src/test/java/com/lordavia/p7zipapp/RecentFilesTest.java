/*
 * Checks the recent-archives list on the main screen against files prepared on the test storage:
 * packed archives with chosen modification times, plus files that must not appear. It reads rows
 * and day headers straight from the adapter, then pulls to refresh and expects a newly packed
 * archive on top.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.recent.RecentFilesAdapter;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecentFilesTest extends AppTestBase {

    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Writes a text source under src/, packs it to the given path and backdates the archive, since
     * the list orders and groups by modification time.
     */
    private static File archive(String path, long modified) throws Exception {
        write("src/" + path + ".txt", path);
        File archive = pack(path, new File(Host.SDCARD, "src/" + path + ".txt"), null);
        archive.setLastModified(modified);
        return archive;
    }

    /**
     * Binds each position to a fresh row, with no recycled view, and joins its title and size
     * labels, e.g. "today 123 B".
     */
    private static List<String> titles(RecentFilesAdapter adapter, StickyListHeadersListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getWrappedList());
            titles.add(((TextView) row.findViewById(R.id.label_title)).getText() + " " + ((TextView) row.findViewById(R.id.label_size)).getText());
        }
        return titles;
    }

    @Test
    public void archivesOnlyNewestFirstGroupedByDayAndRefreshed() throws Exception {
        long now = System.currentTimeMillis();
        File today = archive("Download/today.zip", now - 60000);
        archive("Download/earlier.7z", now - 120000);
        // Ten days back, so it must fall under a day header of its own.
        archive("old.tar", now - 10 * DAY);
        // Newest of all, yet absent from the expected rows, as are the plain text file and the
        // empty zip below.
        archive("Android/data/other.app/hidden.zip", now);
        write("notes.txt", "not an archive");
        write("empty.zip", "");
        delete(new File(Host.SDCARD, "src"));

        MainAct main = launch(MainAct.class, null);
        final StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.zip_list);
        final RecentFilesAdapter adapter = (RecentFilesAdapter) list.getAdapter();
        waitUntil(() -> adapter.getCount() > 0);

        List<String> rows = titles(adapter, list);
        assertEquals("today " + today.length() + " B", rows.get(0));
        // Strips sizes such as " 123 B" or " 1.5 KB" so that only titles and their order are
        // compared.
        assertEquals("[today, earlier, old]", rows.toString().replaceAll(" [0-9.]+ K?B", ""));
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        View header = adapter.getHeaderView(0, null, list.getWrappedList());
        assertEquals("2 items", ((TextView) header.findViewById(R.id.label_right)).getText().toString());

        // A pull to refresh picks up a new archive.
        archive("new.zip", now);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        // Three earlier archives plus the new one.
        waitUntil(() -> adapter.getCount() == 4);
        assertEquals("new", titles(adapter, list).get(0).split(" ")[0]);
    }
}
