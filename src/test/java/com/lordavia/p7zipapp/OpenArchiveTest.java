/*
 * Checks that tapping an archive in the Recent list extracts it into a cache folder and opens
 * BrowseFileAct there. It also checks that the extraction is reused until the archive changes.
 * openFromRecent performs the tap, follows the started activity and waits for its file list to
 * fill. The number of service tasks shows whether an extraction ran.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class OpenArchiveTest extends AppTestBase {

    /**
     * Waits first for the started activity, then for a non-empty list, since extraction finishes
     * in the background.
     */
    private BrowseFileAct openFromRecent(final MainAct main) throws Exception {
        recentRow(main).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        BrowseFileAct browse = follow(BrowseFileAct.class);
        final RecyclerView files = (RecyclerView) browse.findViewById(R.id.list_file);
        waitUntil(() -> files.getAdapter().getItemCount() > 0);
        return browse;
    }

    @Test
    public void tapOnRecentArchiveBrowsesItsFilesAndReusesTheCache() throws Exception {
        write("docs/a.txt", "alpha");
        File zip = pack("Download/docs.zip", new File(Host.SDCARD, "docs"), null);
        MainAct main = launch(MainAct.class, null);

        BrowseFileAct browse = openFromRecent(main);
        File folder = new File(browse.getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"));
        assertEquals("docs", folder.getName());
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(folder, "docs/a.txt").toPath()));
        assertTrue(browse.getIntent().getBooleanExtra("EXTRA_SHOW_EXTRACT_TO", false));
        assertEquals(zip.getAbsolutePath(), browse.getIntent().getStringExtra("EXTRA_ZIP_SOURCE"));
        assertEquals(1, service.getTasks().size());

        // The unchanged archive opens from the cache: no second extraction.
        assertEquals(folder, new File(openFromRecent(main).getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH")));
        assertEquals(1, service.getTasks().size());

        // A changed archive is extracted again.
        write("docs/b.txt", "beta");
        pack("Download/docs.zip", new File(Host.SDCARD, "docs"), null);
        openFromRecent(main);
        // Repacking with b.txt added counts as a change: a second task runs and refills the same
        // folder.
        assertEquals(2, service.getTasks().size());
        assertTrue(new File(folder, "docs/b.txt").isFile());
    }
}
