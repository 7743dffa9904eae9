package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.ItemPosition;

import rx.Observable;

public interface ArchiveExtractor {

    /**
     * Returns a stream of ItemPosition values for compressing source into the named archive in
     * outputFolder.
     */
    Observable<ItemPosition> compress(String source, String outputFolder, String archiveName, String type, String password);
}
