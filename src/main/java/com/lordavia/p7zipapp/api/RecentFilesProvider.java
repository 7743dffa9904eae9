/*
 * Supplies recent archive entries as one asynchronously emitted list.
 */
package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.ArchiveEntry;

import java.util.List;

import rx.Observable;

public interface RecentFilesProvider {
    Observable<List<ArchiveEntry>> listRecentFiles();
}
