/*
 * Shows a read-only dialog with the path, size, last-modified time and read and write permission
 * of one file named by the ARG_FILE_PATH argument. All values are read once in onCreateDialog, so
 * the text does not change if the file changes while the dialog is open.
 */
package com.lordavia.p7zipapp.ui.fileexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.p7zipapp.util.FileFormatUtils;
import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.pro.rarextractor.R;

import java.io.File;

public class FileInfoDlg extends DialogFragment {

    /**
     * Filled in onCreateDialog only; they stay null when the path argument is empty.
     */
    private TextView pathView;
    private TextView sizeView;
    private TextView lastModifiedView;
    private TextView readableView;
    private TextView writableView;


    public FileInfoDlg() {
        super();
    }

    public static FileInfoDlg newDialog() {
        return new FileInfoDlg();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;

        String filePath = getArguments().getString("ARG_FILE_PATH");
        if (!TextUtils.isEmpty(filePath)) {

            File file = new File(filePath);

            View view = View.inflate(getContext(), R.layout.dlg_file_info, null);
            pathView = (TextView) view.findViewById(R.id.file_path);
            sizeView = (TextView) view.findViewById(R.id.file_size);
            lastModifiedView = (TextView) view.findViewById(R.id.last_modified);
            readableView = (TextView) view.findViewById(R.id.is_readable);
            writableView = (TextView) view.findViewById(R.id.is_writable);

            pathView.setText(String.format(getString(R.string.label_file_path), file.getAbsoluteFile()));
            sizeView.setText(String.format(getString(R.string.label_file_size), FileFormatUtils.formatSize(FileUtils.getFileSize(file))));
            // File.lastModified() is in milliseconds and is divided by 1000 before formatting, so
            // 5500 becomes 5. For a missing file it returns 0.
            lastModifiedView.setText(String.format(getString(R.string.label_file_last_modified), FileFormatUtils.formatDateTime(getContext(), file.lastModified() / 1000)));
            // Yes and No come from string resources, so the labels follow the device language.
            readableView.setText(String.format(getString(R.string.label_file_can_read),
                    (file.canRead() ? getString(R.string.label_yes) : getString(R.string.label_no))));
            writableView.setText(String.format(getString(R.string.label_file_can_write),
                    (file.canWrite() ? getString(R.string.label_yes) : getString(R.string.label_no))));

            dialog = new AlertDialog.Builder(getContext()).setView(view)
                    .setTitle(file.getName())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
        } else {
            // With no path, the base dialog is returned and shows no file details.
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }
}
