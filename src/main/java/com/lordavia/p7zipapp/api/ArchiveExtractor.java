package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.ItemPosition;

import rx.b_2;

public interface ArchiveExtractor {

    /**
     * Returns a stream of ItemPosition values for extracting sourceArchive into location.
     */
    b_2<ItemPosition> extract(String password, String sourceArchive, String location, String charset, String extractOne);
}
