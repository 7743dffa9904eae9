/*
 * Asks the user to confirm deleting one file whose path comes from the ARG_FILE_PATH argument,
 * then deletes it off the main thread. onCreate reads the path, onCreateDialog builds the
 * confirmation, and the OK-labelled button starts an RxJava chain. That chain runs
 * FileUtils.delete on the io scheduler and hands its boolean result back on the main thread to the
 * listener set with setListener.
 */
package com.lordavia.p7zipapp.ui.fileexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import java.io.File;

import com.lordavia.p7zipapp.util.FileUtils;
import com.lordavia.pro.rarextractor.R;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DeleteFileDlg extends DialogFragment {

    private String filePath;

    /**
     * Held only on this instance and not in the arguments, so a fragment recreated by the system
     * has no listener until setListener is called again.
     */
    private DeleteFileListener listener;


    public DeleteFileDlg() {
    }

    public static DeleteFileDlg newDialog() {
        return new DeleteFileDlg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        // Read once in onCreate; if this is empty, onCreateDialog() returns a plain dialog with no delete
        // action.
        filePath = getArguments().getString("ARG_FILE_PATH");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;

        if (!TextUtils.isEmpty(filePath)) {

            final File file = new File(filePath);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Only the file name goes into the message; for /sdcard/a.zip the format receives
            // a.zip.
            dialog = builder.setMessage(String.format(getString(R.string.note_delete_file), file.getName()))
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 在io线程删除文件,结果回调给监听器
                            Observable.create(new Observable.OnSubscribe<Boolean>() {
                                @Override
                                public void call(Subscriber<? super Boolean> subscriber) {
                                    subscriber.onNext(FileUtils.delete(file));
                                    subscriber.onCompleted();
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean success) {
                                            // This runs after the dialog has closed. The listener
                                            // is read at callback time, and if it is null the
                                            // result is dropped.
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
            // Without a path, the base DialogFragment dialog is returned, which has no message or
            // buttons.
            dialog = super.onCreateDialog(savedInstanceState);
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
