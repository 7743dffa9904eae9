/*
 * Contract for listing the files of a directory, or of a root directory, asynchronously through a
 * filter.
 */
package com.lordavia.p7zipapp.api;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import rx.Observable;

public interface FileLister {

    Observable<List<File>> listRootFiles(FileFilter filter);

    Observable<List<File>> listFiles(File directory, FileFilter filter);

    File getRootDir();
}
