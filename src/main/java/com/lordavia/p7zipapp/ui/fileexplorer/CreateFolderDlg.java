/*
 * Shows a dialog that asks for a folder name and creates that folder under a parent path taken
 * from the fragment arguments. newInstance puts the path in the arguments, attaches the listener
 * and shows the fragment. onCreateDialog reads the path, onStart wires the OK button, and each tap
 * runs isValidName and then createFolder. The dialog stays open while the name is empty or already
 * taken, and closes after any creation attempt, reporting to the listener.
 */
package com.lordavia.p7zipapp.ui.fileexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.pro.rarextractor.R;

import java.io.File;

public class CreateFolderDlg extends DialogFragment {

    /**
     * Used when the ARG_PARENT_PATH argument is null or empty; for example, newInstance(fm, "", l)
     * with the name x creates /mnt/sdcard/x.
     */
    private String parentPath = "/mnt/sdcard";
    private CreateFolderListener listener;
    private EditText nameEdit;

    public CreateFolderDlg() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps do not close it, so only the buttons or a creation attempt
        // end the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the arguments to be set, as newInstance does; without them getArguments() is
        // null and this line throws.
        String path = getArguments().getString("ARG_PARENT_PATH");
        if (!TextUtils.isEmpty(path)) {
            parentPath = path;
        }

        View view = View.inflate(getContext(), R.layout.dlg_create_folder, null);
        nameEdit = (EditText) view.findViewById(R.id.edit_text);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The OK listener is null here and is replaced in onStart(), because a builder listener would
        // always dismiss the dialog, even on an invalid name.
        builder.setView(view)
            .setTitle(R.string.label_create_folder)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            });

        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and getButton() returns the button only after that, so
        // the listener is attached after this call.
        super.onStart();

        // 确定按钮点击后先校验名称,校验不通过时对话框不关闭
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEdit.getText().toString();
                    if (isValidName(name)) {
                        createFolder(name);
                    }
                }
            });
        }
    }

    private boolean isValidName(String name) {

        boolean valid;

        // Only null or zero-length text is rejected here; a name made of spaces, such as " ",
        // passes this check.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.note_file_name_is_empty));
            nameEdit.selectAll();

            valid = false;
        } else {

            File file = new File(parentPath, name);
            // exists() is true for files and folders alike, so a name already used by either kind
            // is refused and the text is selected for retyping.
            if (file.exists()) {
                showToast(getString(R.string.note_file_exist));
                nameEdit.selectAll();

                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private void createFolder(String name) {

        File dir = new File(parentPath, name);
        // mkdir() makes one level only and returns false if the path exists or a parent is
        // missing; for example, the name "a/b" with no folder a fails and reaches onFailed().
        if (dir.mkdir()) {
            if (listener != null) {
                listener.onCreated(dir);
            }
            dismiss();
        } else {
            // On failure the dialog closes first, and then the listener and the toast report the
            // failure.
            dismiss();
            if (listener != null) {
                listener.onFailed();
            }
            showToast(getString(R.string.note_create_folder_fail));
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setListener(CreateFolderListener listener) {
        this.listener = listener;
    }

    /**
     * Any fragment tagged CreateFolderDlg is removed in the same transaction that shows the new
     * one, so a repeated call replaces the earlier dialog instead of stacking two.
     */
    public static CreateFolderDlg newInstance(FragmentManager fm, String path, CreateFolderListener listener) {

        FragmentTransaction transaction = fm.beginTransaction();
        CreateFolderDlg oldFragment = (CreateFolderDlg) fm.findFragmentByTag("CreateFolderDlg");

        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }

        CreateFolderDlg fragment = newDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("ARG_PARENT_PATH", path);
        fragment.setArguments(bundle);

        fragment.setListener(listener);
        fragment.show(transaction, "CreateFolderDlg");

        return fragment;
    }

    private static CreateFolderDlg newDialog() {
        return new CreateFolderDlg();
    }

    public interface CreateFolderListener {

        void onCreated(File dir);

        void onFailed();
    }
}
