/*
 * Lists files on local storage through RxJava. Each listing reads one directory with the caller's
 * filter, emits one list sorted newest modification first, then completes. The root listing uses
 * getRootDir, which falls back to a fixed mount path when rootPath is empty. A missing path, a
 * non-directory or an unreadable folder yields an empty list rather than an error.
 */
package com.lordavia.p7zipapp.api.impl;

import android.text.TextUtils;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.LifecycleBase;
import com.lordavia.p7zipapp.api.FileLister;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LocalFileLister extends LifecycleBase implements FileLister {

    /**
     * Orders files by lastModified, newest first; equal times compare as 0 and keep their relative
     * order, because Collections.sort is stable.
     */
    private Comparator<File> byModifiedDesc = new Comparator<File>(){

        @Override
        public int compare(File o1, File o2) {
            if (o1.lastModified() > o2.lastModified())
                return -1;
            else if (o1.lastModified() < o2.lastModified())
                return 1;
            return 0;
        }
    };

    @Override
    public AppLogger getRegistry() {
        return AppLogger.getInstance();
    }

    @Override
    public Observable<List<File>> listRootFiles(final FileFilter filter) {
        // The work runs on each subscription, on whatever scheduler the subscriber uses, so every
        // subscriber triggers a fresh read of the directory.
        return Observable.create(new Observable.OnSubscribe<List<File>>() {
            @Override
            public void call(Subscriber<? super List<File>> subscriber) {
                List<File> fileList = new ArrayList<>();
                File rootDir = getRootDir();
                File[] children = rootDir.listFiles(filter);
                // listFiles gives null for a folder that cannot be read, which lists as empty.
                if (rootDir.exists() && rootDir.isDirectory() && children != null) {
                    Collections.addAll(fileList, children);
                    Collections.sort(fileList, byModifiedDesc);
                }
                subscriber.onNext(fileList);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<List<File>> listFiles(final File dir, final FileFilter filter) {
        return Observable.create(new Observable.OnSubscribe<List<File>>() {
            @Override
            public void call(Subscriber<? super List<File>> subscriber) {
                subscriber.onStart();
                List<File> files = new ArrayList<>();
                File[] children = dir.listFiles(filter);
                // The existence checks come after listFiles, which returns null for a missing path
                // or a non-directory, so those cases also give an empty list.
                if (dir.exists() && dir.isDirectory() && children != null) {
                    Collections.addAll(files, children);
                    Collections.sort(files, byModifiedDesc);
                }
                subscriber.onNext(files);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public File getRootDir() {
        // A null or empty rootPath is replaced by the fixed mount path and stored, so later calls
        // return the same directory.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = "/mnt/sdcard";
        }
        return new File(rootPath);
    }

    private String rootPath;
}
