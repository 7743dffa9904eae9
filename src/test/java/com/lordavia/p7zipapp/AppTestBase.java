/*
 * Base class for the app tests. Before each test it deletes everything under Host.SDCARD, then
 * starts the host and keeps the returned service and the Robolectric application; after each test
 * it stops the host. The helpers write files, build archives with the external 7z command, launch
 * activities and follow the ones the app starts. Other helpers drive the paused main looper, hold
 * the serial executor, pick popup menu items and trigger a refresh without a gesture.
 */
package com.lordavia.p7zipapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordavia.p7zipapp.p7zip.P7ZipAService;
import com.lordavia.p7zipapp.ui.AsyncExecutors;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Each test runs the app as ZIPApp starts it, on an emptied /mnt/sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /**
     * Returned by Host.start() and replaced before each test, so tests can inspect its tasks.
     */
    protected P7ZipAService service;

    @Before
    public void startApp() throws Exception {
        // Null when the folder is missing, in which case there is nothing to clear.
        File[] old = Host.SDCARD.listFiles();
        if (old != null) {
            for (File file : old) {
                delete(file);
            }
        }
        // Emptying comes first, so the app starts on a bare card.
        service = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApp() throws Exception {
        Host.stop();
    }

    protected static File write(String path, String text) throws IOException {
        File file = new File(Host.SDCARD, path);
        // Creates any missing parent folders; an existing file at path is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Test data: an archive of source made by the 7z command itself.
     */
    protected static File pack(String archivePath, File source, String password) throws Exception {
        File archive = new File(Host.SDCARD, archivePath);
        List<String> command = new ArrayList<>();
        // Builds "7z a -y [-pPASSWORD] ARCHIVE SOURCE". For example, pack("locked.zip", docs,
        // "pw") adds -ppw, and 7z picks the format from the archive's extension.
        command.add("7z");
        command.add("a");
        command.add("-y");
        if (password != null) {
            command.add("-p" + password);
        }
        command.add(archive.getAbsolutePath());
        command.add(source.getAbsolutePath());
        // Output and errors go to /dev/null, so a full pipe can never stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Closing standard input makes any prompt read end of input instead of waiting.
        process.getOutputStream().close();
        if (process.waitFor() != 0) {
            throw new IOException("7z failed on " + archive);
        }
        return archive;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create through resume, and idle() then runs the main-thread work those
        // steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The next activity the app started, launched as the system would.
     */
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        // Takes the intent off the queue, so each started activity can be followed only once.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launch(type, next);
    }

    /**
     * Holds the task queue until the latch is counted down, as a longer job before them would.
     */
    protected static CountDownLatch holdTaskQueue() {
        final CountDownLatch hold = new CountDownLatch(1);
        // The held task occupies the executor, so work submitted after it waits until the caller
        // counts the latch down; a test that never does so leaves the queue blocked.
        AsyncExecutors.serialExecutor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    protected static void idle() {
        // Runs everything already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        Host.waitUntil(condition);
    }

    /**
     * Picks the item from the popup menu that is open now.
     */
    protected static void clickPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Passes a freshly built row, its position and its id, the same arguments a tap
                // would give the listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such popup item");
    }

    /**
     * Depth-first search for the first ListView under view; returns null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    protected static void delete(File file) {
        FileUtils.delete(file);
    }

    /**
     * The Recent page's row of its one archive, once the list has loaded.
     */
    protected static View recentRow(MainAct main) throws Exception {
        final StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.zip_list);
        // The count is awaited rather than read at once, and it must be exactly one.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The row is built fresh, with the wrapped list as its parent.
        return list.getAdapter().getView(0, null, list.getWrappedList());
    }

    /**
     * What a pull on the refresh layout sets off.
     */
    protected static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // Reads the private listener field by reflection and calls onRefresh() directly; if that
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
