/*
 * Tests encrypted archives opened from the Recent list. In the foreground the password is given in
 * a dialog; in the background the task asks on a separate InputPasswordAct. answer fills in or
 * cancels the InputPasswordDlg. backgroundPrompt holds the task queue so the progress dialog can
 * be sent to the background before the task starts. Outcomes are read from toasts, the service's
 * task list and states, started activities and the notification posted on success.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lordavia.p7zipapp.ui.AsyncExecutors;
import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.p7zip.BackgroundProgressDialog;
import com.lordavia.p7zipapp.ui.p7zip.InputPasswordAct;
import com.lordavia.p7zipapp.ui.p7zip.PasswordDialogFragment;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {

    private MainAct main;

    private void tapRecentArchive() throws Exception {
        recentRow(main).performClick();
    }

    /**
     * The dialog is not there at tap time, so this waits for the fragment before reaching its
     * AlertDialog.
     */
    private AlertDialog awaitPasswordDialog() throws Exception {
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("InputPasswordDlg") != null);
        PasswordDialogFragment fragment = (PasswordDialogFragment) main.getSupportFragmentManager().findFragmentByTag("InputPasswordDlg");
        return (AlertDialog) fragment.getDialog();
    }

    private void answer(String password) throws Exception {
        AlertDialog dialog = awaitPasswordDialog();
        // A null answer presses cancel; any other value is typed in and confirmed.
        if (password == null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.password)).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    @Test
    public void encryptedArchiveAsksAndOnlyTheRightPasswordOpensIt() throws Exception {
        write("docs/a.txt", "alpha");
        pack("secret.zip", new File(Host.SDCARD, "docs"), "s3cret");
        main = launch(MainAct.class, null);

        tapRecentArchive();
        answer("wrong");
        waitUntil(() -> main.getString(R.string.error_extract_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password fails the extraction with a toast and leaves the first task in state 4.
        assertEquals(4, service.getTasks().get(0).getState());

        tapRecentArchive();
        answer(null);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BackgroundProgressDlg") == null);
        // Cancelling adds no task beyond the failed one and opens nothing.
        assertEquals(1, service.getTasks().size());
        assertNull(shadowOf(app).peekNextStartedActivity());

        tapRecentArchive();
        answer("s3cret");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        BrowseFileAct browse = follow(BrowseFileAct.class);
        // The right password is passed on to BrowseFileAct along with the extracted folder.
        assertEquals("s3cret", browse.getIntent().getStringExtra("EXTRA_ZIP_PASSWORD"));
        assertTrue(new File(browse.getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"), "docs/a.txt").isFile());
    }

    /**
     * Opens the Recent archive and sends its progress to the background; the task starts only
     * then, and asks on the password screen.
     */
    private InputPasswordAct backgroundPrompt() throws Exception {
        // The latch keeps queued tasks from starting, so the progress dialog is still there when
        // Background is pressed; counting down releases them.
        CountDownLatch hold = holdTaskQueue();
        tapRecentArchive();
        idle();
        BackgroundProgressDialog progress = (BackgroundProgressDialog) main.getSupportFragmentManager().findFragmentByTag("BackgroundProgressDlg");
        progress.getDialog().findViewById(R.id.btn_background).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BackgroundProgressDlg"));
        hold.countDown();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return follow(InputPasswordAct.class);
    }

    @Test
    public void inTheBackgroundThePasswordScreenReachesTheTaskAndANotificationTells() throws Exception {
        write("docs/a.txt", "alpha");
        pack("secret.7z", new File(Host.SDCARD, "docs"), "s3cret");
        main = launch(MainAct.class, null);

        // Back cancels: the task ends and the queue moves on.
        InputPasswordAct prompt = backgroundPrompt();
        prompt.onBackPressed();
        assertTrue(prompt.isFinishing());
        CountDownLatch next = new CountDownLatch(1);
        // Queues a marker on the serial executor and waits for it. The check that the task list is
        // empty relies on the marker running after the cancelled task's work.
        AsyncExecutors.serialExecutor.execute(next::countDown);
        waitUntil(() -> next.getCount() == 0);
        assertEquals(0, service.getTasks().size());

        prompt = backgroundPrompt();
        ((EditText) prompt.findViewById(R.id.password)).setText("s3cret");
        prompt.findViewById(R.id.btn_ok).performClick();
        // OK with the right password closes the prompt, and the task goes on in the background.
        assertTrue(prompt.isFinishing());

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Success posts exactly one notification, naming the archive.
        assertEquals("Extracted secret.7z", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Its content intent opens BrowseFileAct on the folder holding the extracted file, and the
        // task ends in state 3.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrowseFileAct.class.getName(), open.getComponent().getClassName());
        assertTrue(new File(open.getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"), "docs/a.txt").isFile());
        assertEquals(3, service.getTasks().get(0).getState());
    }
}
