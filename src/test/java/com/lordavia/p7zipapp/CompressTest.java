/*
 * Drives the compress dialog that MainAct's compress menu item opens. Each test fills the fields,
 * clicks execute, and reads the outcome from the latest toast, the service's task list, the
 * archives on disk and the posted notifications. One test walks the validation one field at a
 * time. Another builds an archive for each spinner position and checks it with the 7z command, and
 * a third fills both folder fields from the folder picker.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.fileexplorer.ChooseFolderAct;
import com.lordavia.p7zipapp.ui.p7zip.CompressDialog;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompressTest extends AppTestBase {

    /**
     * Set by each test before openDialog() is used.
     */
    private MainAct main;

    private View openDialog() {
        shadowOf(main).clickMenuItem(R.id.opt_compress_to);
        // Runs the posted fragment transaction, so the dialog's view exists before it is looked up
        // by tag.
        idle();
        return ((CompressDialog) main.getSupportFragmentManager().findFragmentByTag("CompressFileDlg")).getView();
    }

    /**
     * type is the spinner position; a null password unchecks the box and leaves the password field
     * as it was.
     */
    private static void fill(View dialog, String src, String dst, String name, int type, String password) {
        ((EditText) dialog.findViewById(R.id.editTextCoSrc)).setText(src);
        ((EditText) dialog.findViewById(R.id.editTextCoDstPath)).setText(dst);
        ((EditText) dialog.findViewById(R.id.editTextCoAchieveName)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spinnerCoType)).setSelection(type);
        ((CheckBox) dialog.findViewById(R.id.checkBoxCoPasswd)).setChecked(password != null);
        if (password != null) {
            ((EditText) dialog.findViewById(R.id.editTextCoPasswd)).setText(password);
        }
    }

    private String toastAfterExecute(View dialog) {
        dialog.findViewById(R.id.buttonCoExecute).performClick();
        // Read right after the click, so the dialog's check must show its toast before the click
        // returns.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void invalidInputIsReportedFieldByFieldInOrder() throws Exception {
        write("docs/a.txt", "alpha");
        write("out/docs.7z", "taken");
        String docs = new File(Host.SDCARD, "docs").getAbsolutePath();
        String out = new File(Host.SDCARD, "out").getAbsolutePath();
        main = launch(MainAct.class, null);
        View dialog = openDialog();

        // Each step fixes one more field than the one before, so the next check in order is the
        // one that fires.
        fill(dialog, "", "", "", 0, null);
        assertEquals(main.getString(R.string.warn_src_folder_empty), toastAfterExecute(dialog));
        fill(dialog, docs + "x", "", "", 0, null);
        assertEquals(main.getString(R.string.warn_src_folder_unexist), toastAfterExecute(dialog));
        fill(dialog, docs, "", "", 0, null);
        assertEquals(main.getString(R.string.warn_target_folder_empty), toastAfterExecute(dialog));
        fill(dialog, docs, out + "x", "", 0, null);
        assertEquals(main.getString(R.string.warn_target_folder_unexist), toastAfterExecute(dialog));
        // The type's extension is added before the name is checked, so "docs" meets docs.7z.
        fill(dialog, docs, out, "docs", 0, null);
        assertEquals(main.getString(R.string.note_file_exist), toastAfterExecute(dialog));
        // No failed check may queue a task.
        assertEquals(0, service.getTasks().size());
    }

    @Test
    public void eachTypeMakesAnArchiveThatExtractsToTheSameFiles() throws Exception {
        write("docs/a.txt", "alpha");
        write("docs/sub/b.txt", "beta");
        File out = new File(Host.SDCARD, "out");
        out.mkdirs();
        String docs = new File(Host.SDCARD, "docs").getAbsolutePath();
        main = launch(MainAct.class, null);
        // Spinner positions 0, 1 and 2 must produce .7z, .zip and .tar, and only the zip, at
        // position 1, gets the password pw.
        String[] types = {"7z", "zip", "tar"};
        for (int i = 0; i < types.length; i++) {
            final int done = i + 1;
            // Copies of the loop values that the lambda below can capture.
            final int i0 = i;
            View dialog = openDialog();
            fill(dialog, docs, out.getAbsolutePath(), "docs", i, i == 1 ? "pw" : null);
            // Queued behind another job: the dialog goes before the task has run.
            CountDownLatch hold = holdTaskQueue();
            dialog.findViewById(R.id.buttonCoExecute).performClick();
            // Lets the dialog close while its task is still held in the queue.
            idle();
            hold.countDown();
            // Waits until this run's task, number done in the list, reaches state 3.
            waitUntil(() -> service.getTasks().size() == done && service.getTasks().get(i0).getState() == 3);
            File archive = new File(out, "docs." + types[i]);
            // 7z t must exit with 0; an empty -p passes no password for the unencrypted archives.
            assertEquals(0, new ProcessBuilder("7z", "t", "-p" + (i == 1 ? "pw" : ""), archive.getAbsolutePath())
                    .redirectOutput(new File("/dev/null")).start().waitFor());
            assertEquals(i == 1, ((ArchiveService) AppLogger.getService("P7ZIP_SERVICE")).isEncrypted(archive.getAbsolutePath()));
            // A separate folder for each type keeps one extraction from masking another.
            File copy = new File(Host.SDCARD, "copy" + i);
            assertEquals(0, new ProcessBuilder("7z", "x", "-p" + (i == 1 ? "pw" : ""), "-o" + copy, archive.getAbsolutePath())
                    .redirectOutput(new File("/dev/null")).start().waitFor());
            assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(copy, "docs/a.txt").toPath()));
            assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(copy, "docs/sub/b.txt").toPath()));
        }
        // The dialog went away with its progress, so each result is told by a notification that
        // opens the destination.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            assertTrue(text, text.matches("Compressed to docs\\.(7z|zip|tar)"));
        }
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The first notification's saved intent carries the out folder as the folder to browse.
        assertEquals(out.getAbsolutePath(), open.getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"));
        final BrowseFileAct browse = launch(BrowseFileAct.class, open);
        waitUntil(() -> ((RecyclerView) browse.findViewById(R.id.list_file)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void folderButtonsTakeTheFoldersChosenInThePicker() throws Exception {
        main = launch(MainAct.class, null);
        View dialog = openDialog();
        // OK is pressed without navigating, so each field receives the folder the picker opened
        // on, /mnt/sdcard as asserted below.
        for (int button : new int[]{R.id.buttonCoDstPath, R.id.buttonCoSrc}) {
            dialog.findViewById(button).performClick();
            Intent request = shadowOf(app).getNextStartedActivity();
            ChooseFolderAct chooser = launch(ChooseFolderAct.class, request);
            shadowOf(chooser).clickMenuItem(R.id.opt_choose_folder_ok);
            // The picker's result is handed to main as if the system had returned it.
            shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        }
        assertEquals("/mnt/sdcard", ((EditText) dialog.findViewById(R.id.editTextCoDstPath)).getText().toString());
        assertEquals("/mnt/sdcard", ((EditText) dialog.findViewById(R.id.editTextCoSrc)).getText().toString());
        // A new source also names the archive after it.
        assertEquals("sdcard", ((EditText) dialog.findViewById(R.id.editTextCoAchieveName)).getText().toString());
    }
}
