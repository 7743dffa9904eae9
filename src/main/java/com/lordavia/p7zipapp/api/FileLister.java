package com.lordavia.p7zipapp.api;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import rx.b_2;

public interface FileLister {

    /**
     * Both listing methods return a stream of files that pass the filter.
     */
    b_2<List<File>> listRootFiles(FileFilter filter);

    b_2<List<File>> listFiles(File directory, FileFilter filter);

    File getRootDir();
}
