package com.lordavia.p7zipapp.ui.fileexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.k;
import android.text.TextUtils;

import java.io.File;

import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.pro.rarextractor.R;

import rx.b_2;
import rx.f_2;
import rx.schedulers.Schedulers;

/**
 * Confirmation dialog that deletes ARG_FILE_PATH off the UI thread and reports the outcome to the
 * listener.
 */
public class DeleteFileDlg extends k {

    private String filePath;

    private DeleteFileListener listener;


    public DeleteFileDlg() {
    }

    public static DeleteFileDlg newDialog() {
        return new DeleteFileDlg();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        b(false);

        // Read once in onCreate; if this is empty, c() returns a plain dialog with no delete
        // action.
        filePath = j().getString("ARG_FILE_PATH");
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        Dialog dialog;

        if (!TextUtils.isEmpty(filePath)) {

            final File file = new File(filePath);
            AlertDialog.Builder builder = new AlertDialog.Builder(k());
            // The confirm action is placed on the negative slot and cancel on the positive slot,
            // so the button order on screen differs from the usual OK/Cancel roles.
            dialog = builder.setMessage(String.format(a(R.string.note_delete_file), file.getName()))
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 在io线程删除文件,结果回调给监听器
                            b_2.a(new b_2.a_2<Boolean>() {
                                @Override
                                public void a(f_2<? super Boolean> subscriber) {
                                    // Emits exactly one value and then completes; any exception
                                    // thrown by delete is not caught here.
                                    subscriber.b(FileUtils.delete(file));
                                    subscriber.a();
                                }
                            })
                                    .b(Schedulers.io())
                                    .a(rx.a.b.a_2.a())
                                    .a(new rx.c.b<Boolean>() {
                                        @Override
                                        public void a(Boolean success) {
                                            // A listener that is null, for example after
                                            // recreation, means the deletion still happens but
                                            // nobody is told.
                                            if (listener != null) {
                                                if (success) {
                                                    listener.onDeleted(file);
                                                } else {
                                                    listener.onDeleteFailed();
                                                }
                                            }
                                        }
                                    });
                        }
                    })
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
        } else {
            dialog = super.c(savedInstanceState);
        }

        return dialog;
    }

    public void setListener(DeleteFileListener listener) {
        this.listener = listener;
    }


    public interface DeleteFileListener {

        void onDeleted(File file);

        void onDeleteFailed();
    }
}
