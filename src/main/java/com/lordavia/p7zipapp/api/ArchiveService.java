/*
 * Contract for extracting an archive as an observable stream, and for testing a file's archive
 * status, encryption and type.
 */
package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.P7zipOptions;

import java.io.File;

import rx.Observable;

public interface ArchiveService {

    Observable<P7zipOptions> extractArchive(String sourceArchive, String location, String password);

    boolean isArchive(File file);

    boolean isEncrypted(String path);

    int getFileType(File file);
}
