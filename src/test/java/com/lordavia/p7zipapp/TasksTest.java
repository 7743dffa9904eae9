/*
 * Drives the background archive service through the tasks tab and through its stored task table.
 * One test queues a compress that succeeds and an extract of a missing archive that fails, checks
 * how each row reads, then clears them and confirms that a fresh service loads nothing. The other
 * shows that stored tasks reload newest first and that a task left mid-run comes back failed
 * without being run again.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.p7zipapp.model.BaseConfig;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TasksTest extends AppTestBase {

    /**
     * Renders the row at position with no recycled view and joins its kind, step, source and
     * target labels, each followed by '|'.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.task_kind, R.id.task_step, R.id.task_source, R.id.task_target}) {
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void tasksTabListsEachTaskWithItsStepAndClearRemovesFinishedOnes() throws Exception {
        write("docs/a.txt", "alpha");
        MainAct main = launch(MainAct.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        final ListView list = (ListView) main.findViewById(R.id.task_list);

        service.addCompressTask("/mnt/sdcard/docs", "/mnt/sdcard", "docs.zip", "zip", null);
        // The archive does not exist, so this task is expected to fail.
        service.addExtractTask("/mnt/sdcard/missing.zip", "/mnt/sdcard/missing", null, false);
        // State 4 is the one this test pairs with a Failed row.
        waitUntil(() -> list.getAdapter().getCount() == 2 && service.getTasks().get(1).getState() == 4);
        // The target shown is the output folder joined with the archive name.
        assertEquals("Compress|Succeeded|From: /mnt/sdcard/docs|To: /mnt/sdcard/docs.zip|", row(list, 0));
        assertEquals("Extract|Failed|From: /mnt/sdcard/missing.zip|To: /mnt/sdcard/missing|", row(list, 1));

        shadowOf(main).clickMenuItem(R.id.opt_clear_tasks);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_empty).getVisibility());
        // A fresh service finds no tasks either, so clearing also removed them from storage.
        assertEquals(0, restart().size());
    }

    @Test
    public void tasksPersistNewestFirstAndUnfinishedOnesReloadAsFailed() throws Exception {
        write("docs/a.txt", "alpha");
        service.addCompressTask("/mnt/sdcard/docs", "/mnt/sdcard", "docs.7z", "7z", null);
        // Waits for the compress to reach state 3, the state it is expected to keep after the
        // reload below.
        waitUntil(() -> service.getTasks().get(0).getState() == 3);
        // A task the process left while it was running.
        SQLiteDatabase db = app.openOrCreateDatabase("P7ZIP", 0, null);
        ContentValues running = new ContentValues();
        running.put("SRC", "/mnt/sdcard/docs.7z");
        running.put("OUTPUT", "/mnt/sdcard/docs");
        // One second later than any task made so far, so it must reload first.
        running.put("CREATE_TIME", System.currentTimeMillis() + 1000);
        running.put("CACHE", 0);
        running.put("STEP", 2);
        db.insert("EXTRACT_TASK", null, running);
        db.close();

        List<BaseConfig> tasks = restart();
        assertEquals(2, tasks.size());
        // The interrupted extract comes back in state 4 rather than being resumed.
        assertEquals(4, tasks.get(0).getState());
        assertEquals(3, tasks.get(1).getState());
        // It was not run again.
        assertEquals(false, new File("/mnt/sdcard/docs/docs").exists());
    }

    /**
     * A new service instance, as after the process was killed, once it has loaded its tasks.
     */
    private static List<BaseConfig> restart() throws Exception {
        P7ZipAService restarted = Robolectric.buildService(P7ZipAService.class).create().get();
        // Loading runs first on the service's single task thread; a task queued after it ends after it.
        Field executor = P7ZipAService.class.getDeclaredField("taskExecutor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(restarted)).submit(() -> { }).get();
        // Read only after the wait above, so the list holds every loaded task.
        return restarted.getTasks();
    }
}
