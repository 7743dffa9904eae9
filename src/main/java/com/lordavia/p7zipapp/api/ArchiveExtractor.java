package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.ItemPosition;

import rx.Observable;

public interface ArchiveExtractor {

    /**
     * Returns a stream of ItemPosition values for extracting sourceArchive into location.
     */
    Observable<ItemPosition> extract(String password, String sourceArchive, String location, String charset, String extractOne);
}
