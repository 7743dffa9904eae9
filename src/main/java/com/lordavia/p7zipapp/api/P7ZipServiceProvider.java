/*
 * Exposes a P7ZipAService to callers that look this component up.
 */
package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.p7zip.P7ZipAService;

public interface P7ZipServiceProvider {

    P7ZipAService getP7ZipService();
}
