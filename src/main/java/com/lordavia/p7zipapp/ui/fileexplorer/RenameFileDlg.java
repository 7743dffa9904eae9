/*
 * Lets the user rename one file or folder whose path comes from the ARG_SRC_PATH argument.
 * newInstance stores the path, attaches the listener and shows the fragment. onCreateDialog
 * prefills the current name, onStart wires the OK button, and each tap runs isValidName and then
 * renameFile. Validation failures keep the dialog open with a toast, while a rename runs through
 * RxJava on the io scheduler and closes the dialog when its result reaches the main thread.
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

import java.io.File;

import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.pro.rarextractor.R;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RenameFileDlg extends DialogFragment {

    private String srcPath;

    private RenameFileListener listener;

    private EditText nameEdit;


    public RenameFileDlg() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps are ignored, so only Cancel or a finished rename closes
        // the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        String path = getArguments().getString("ARG_SRC_PATH");
        if (!TextUtils.isEmpty(path)) {

            // srcPath is set only here, so the validation and rename code assume onCreateDialog() has run with
            // a non-empty path.
            srcPath = path;

            View view = View.inflate(getContext(), R.layout.dlg_rename, null);
            nameEdit = (EditText) view.findViewById(R.id.edit_text);

            File file = new File(srcPath);
            nameEdit.setText(file.getName());
            nameEdit.requestFocus();
            nameEdit.selectAll();

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view)
                    .setTitle(R.string.label_rename)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and getButton() has a button only after that, so the
        // listener is attached after this call.
        super.onStart();

        // 确定按钮点击后先校验名称,校验不通过时对话框不关闭
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEdit.getText().toString();
                    if (isValidName(name)) {
                        renameFile(name);
                    }
                }
            });
        }
    }

    private boolean isValidName(String name) {

        boolean valid;

        // Only null or zero-length input is rejected; whitespace-only names go on to the exists
        // check.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.note_file_name_is_empty));
            nameEdit.selectAll();

            valid = false;
        } else {

            // The new name is resolved against the source's parent folder: srcPath /sdcard/a.txt
            // with the name b.txt checks /sdcard/b.txt. Leaving the name unchanged is refused,
            // since a.txt itself exists.
            File file = new File(new File(srcPath).getParentFile(), name);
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

    private void renameFile(final String newName) {

        final File file = new File(srcPath);

        // 在io线程重命名,结果回调给监听器
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // FileUtils.rename receives the source File and the bare new name, and its boolean
                // result is emitted exactly once.
                subscriber.onNext(FileUtils.rename(file, newName));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // dismissAllowingStateLoss is used because the result can arrive after the
                        // host has saved its state, where dismiss() would throw an
                        // IllegalStateException.
                        RenameFileDlg.this.dismissAllowingStateLoss();

                        if (listener != null) {
                            if (success) {
                                // The listener gets the old path as a string and a File for the
                                // new location, built the same way as in isValidName.
                                listener.onRenamed(srcPath, new File(file.getParentFile(), newName));
                            } else {
                                listener.onFailed();
                            }
                        }
                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setListener(RenameFileListener listener) {
        this.listener = listener;
    }

    public static RenameFileDlg newInstance(FragmentManager fm, String srcPath, RenameFileListener listener) {

        // Any fragment already tagged RenameFileDlg is removed in the transaction that shows the
        // new one, so a repeated call replaces the open dialog.
        FragmentTransaction transaction = fm.beginTransaction();
        RenameFileDlg oldFragment = (RenameFileDlg) fm.findFragmentByTag("RenameFileDlg");
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }

        RenameFileDlg fragment = newDialog();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("ARG_SRC_PATH", srcPath);
        fragment.setArguments(bundle);

        fragment.setListener(listener);
        fragment.show(transaction, "RenameFileDlg");

        return fragment;
    }

    private static RenameFileDlg newDialog() {
        return new RenameFileDlg();
    }

    public interface RenameFileListener {

        void onRenamed(String srcPath, File dstFile);

        void onFailed();
    }
}
