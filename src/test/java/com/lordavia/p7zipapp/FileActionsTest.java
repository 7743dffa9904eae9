/*
 * Drives one file through the explorer tab's per-row menu on the main screen and checks each
 * action's visible result in order: info, rename, share, open with, plain open and delete. The
 * steps depend on each other, since after the rename every later action targets b.txt rather than
 * a.txt. fileMenu opens a row's overflow popup and picks an item. dialog reaches the AlertDialog
 * behind a tagged DialogFragment so its fields and buttons can be used.
 */
package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.p7zipapp.ui.MainAct;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

import org.junit.Test;

public class FileActionsTest extends AppTestBase {

    /**
     * The file handed to other apps through the app's FileProvider.
     */
    private static final String URI = "content://com.lordavia.pro.rarextractor.fileprovider/root/mnt/sdcard/b.txt";

    private MainAct main;
    private RecyclerView list;

    /**
     * Taps the row's more button, picks the popup entry by id and idles, so the chosen action's
     * dialog or intent exists before the caller looks for it.
     */
    private void fileMenu(String name, int itemId) {
        ExplorerTest.row(list, name).findViewById(R.id.btn_more).performClick();
        clickPopupItem(itemId);
        idle();
    }

    private AlertDialog dialog(String tag) {
        // A missing tag gives a NullPointerException here, and any dialog that is not an
        // AlertDialog gives a ClassCastException.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void infoRenameDeleteShareOpenWithAndOpen() throws Exception {
        write("a.txt", "alpha");
        main = launch(MainAct.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the Explorer tab, so after the switch the explorer fragment's
        // file list is the one searched.
        list = (RecyclerView) ExplorerTest.explorer(main).getView().findViewById(R.id.list_file);
        waitUntil(() -> ExplorerTest.rows(list).contains("a.txt"));

        fileMenu("a.txt", R.id.opt_file_info);
        AlertDialog info = dialog("FileInfoDlg");
        assertEquals("Path: /mnt/sdcard/a.txt", ((TextView) info.findViewById(R.id.file_path)).getText().toString());
        // The size follows from the content written above: "alpha" is 5 bytes.
        assertEquals("Size: 5 B", ((TextView) info.findViewById(R.id.file_size)).getText().toString());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fileMenu("a.txt", R.id.opt_file_rename);
        AlertDialog rename = dialog("RenameFileDlg");
        ((EditText) rename.findViewById(R.id.edit_text)).setText("b.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ExplorerTest.rows(list).contains("b.txt"));
        File renamed = new File(Host.SDCARD, "b.txt");
        assertTrue(renamed.isFile());
        assertFalse(new File(Host.SDCARD, "a.txt").exists());

        fileMenu("b.txt", R.id.opt_share);
        // Sharing starts a chooser, so the SEND intent is the one wrapped in its EXTRA_INTENT, and
        // its stream is the renamed file's FileProvider URI.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(URI, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        fileMenu("b.txt", R.id.opt_file_open_with);
        Intent openWith = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals("text/plain", openWith.getType());

        ExplorerTest.row(list, "b.txt").performClick();
        // A plain tap on the row starts the VIEW intent directly, with no chooser around it, and
        // carries the same URI as its data.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(URI, open.getData().toString());

        fileMenu("b.txt", R.id.opt_file_delete);
        // The confirming button is the one in the negative slot.
        dialog("DeleteFileDlg").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deletion counts as done only once the row has left the list and the file is gone from
        // storage.
        waitUntil(() -> !ExplorerTest.rows(list).contains("b.txt"));
        assertFalse(renamed.exists());
    }
}
