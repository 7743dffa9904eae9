/*
 * Tests extracting to a chosen folder from a Recent row's menu and from an archive already open in
 * BrowseFileAct, and again after MainAct is recreated while the picker is open. chooseNewFolder()
 * runs the picker the app started, creates a folder through its dialog and returns the result
 * intent, which the test delivers to the waiting activity. The app is then expected to extract the
 * archive and open the result in BrowseFileAct.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.p7zipapp.ui.fileexplorer.BrowseFileAct;
import com.lordavia.p7zipapp.ui.fileexplorer.ChooseFolderAct;
import com.lordavia.pro.rarextractor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ExtractToFolderTest extends AppTestBase {

    /**
     * Chooses a new folder named name under the picker's start folder and returns the result.
     */
    private Intent chooseNewFolder(String name) throws Exception {
        // Takes the picker intent the app started, so callers peek at it beforehand to keep a copy
        // for receiveResult.
        final ChooseFolderAct chooser = follow(ChooseFolderAct.class);
        final RecyclerView rows = (RecyclerView) chooser.findViewById(R.id.list_file);
        // Folders only: the parent row and Download; the file beside them is not listed.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        shadowOf(chooser).clickMenuItem(R.id.opt_new_folder);
        idle();
        // The dialog is found by its fragment tag once idle() has run the transaction.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("CreateFolderDlg")).getDialog();
        // The test tries an empty name, then the existing Download folder, then the new name, and
        // asserts each check's toast before the next attempt.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(chooser.getString(R.string.note_file_name_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Download");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(chooser.getString(R.string.note_file_exist), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(Host.SDCARD, name).isDirectory());
        // The new folder is shown: only its parent row.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(chooser).clickMenuItem(R.id.opt_choose_folder_ok);
        // OK ends the picker with RESULT_OK, and its result intent is what the caller delivers.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent();
    }

    @Test
    public void extractToFromTheRecentMenuOpensTheChosenFolder() throws Exception {
        write("docs/a.txt", "alpha");
        pack("Download/docs.7z", new File(Host.SDCARD, "docs"), null);
        // Removing docs leaves Download as the only folder on the card, which matches the picker's
        // count of two.
        delete(new File(Host.SDCARD, "docs"));
        write("note.txt", "not a folder");
        MainAct main = launch(MainAct.class, null);
        recentRow(main).findViewById(R.id.btn_more).performClick();
        clickPopupItem(R.id.opt_file_extract_to);

        // Peeked rather than taken, so chooseNewFolder() can still follow it.
        Intent request = shadowOf(app).peekNextStartedActivity();
        Intent result = chooseNewFolder("out");
        assertEquals(new File(Host.SDCARD, "out").getAbsolutePath(), result.getStringExtra("RESULT_SELECTED_FOLDER"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);

        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        BrowseFileAct browse = follow(BrowseFileAct.class);
        // The output goes into a folder named after the archive without its extension, inside the
        // chosen folder.
        File target = new File(Host.SDCARD, "out/docs");
        assertEquals(target.getAbsolutePath(), browse.getIntent().getStringExtra("INTENT_EXTRA_KEY_FOLDER_PATH"));
        // The opened result uses / as its root and has its own extract-to action turned off.
        assertEquals("/", browse.getIntent().getStringExtra("INTENT_EXTRA_KEY_ROOT_PATH"));
        assertFalse(browse.getIntent().getBooleanExtra("EXTRA_SHOW_EXTRACT_TO", true));
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(target, "docs/a.txt").toPath()));
    }

    @Test
    public void aFolderChosenAfterTheScreenWasRecreatedIsDropped() throws Exception {
        write("docs/a.txt", "alpha");
        pack("Download/docs.7z", new File(Host.SDCARD, "docs"), null);
        // Built through a controller kept here, so the activity can be recreated.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        recentRow(controller.get()).findViewById(R.id.btn_more).performClick();
        clickPopupItem(R.id.opt_file_extract_to);
        Intent request = shadowOf(app).getNextStartedActivity();

        // Turned while the picker is open.
        controller.recreate();
        Intent result = new Intent().putExtra("RESULT_SELECTED_FOLDER", Host.SDCARD.getAbsolutePath());
        // The result reaches the recreated activity, which must queue no extraction task.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals(0, service.getTasks().size());
    }

    @Test
    public void extractToFromABrowsedArchiveUsesItsPassword() throws Exception {
        write("docs/a.txt", "alpha");
        File archive = pack("Download/secret.zip", new File(Host.SDCARD, "docs"), "s3cret");
        delete(new File(Host.SDCARD, "docs"));
        // As the app opens an archive it has extracted to the cache.
        Intent opened = new Intent(app, BrowseFileAct.class);
        opened.putExtra("INTENT_EXTRA_KEY_FOLDER_PATH", new File(Host.SDCARD, "Download").getAbsolutePath());
        opened.putExtra("EXTRA_ZIP_SOURCE", archive.getAbsolutePath());
        opened.putExtra("EXTRA_ZIP_PASSWORD", "s3cret");
        opened.putExtra("EXTRA_SHOW_EXTRACT_TO", true);
        BrowseFileAct browse = launch(BrowseFileAct.class, opened);
        shadowOf(browse).clickMenuItem(R.id.opt_file_extract_to);

        Intent request = shadowOf(app).peekNextStartedActivity();
        Intent result = chooseNewFolder("out");
        shadowOf(browse).receiveResult(request, Activity.RESULT_OK, result);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // No password dialog is shown, because the password from the intent is reused.
        assertEquals(null, browse.getSupportFragmentManager().findFragmentByTag("InputPasswordDlg"));
        BrowseFileAct extracted = follow(BrowseFileAct.class);
        // The extracted result is opened with the same password.
        assertEquals("s3cret", extracted.getIntent().getStringExtra("EXTRA_ZIP_PASSWORD"));
        // The archive secret.zip extracts into out/secret.
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(Host.SDCARD, "out/secret/docs/a.txt").toPath()));
    }
}
