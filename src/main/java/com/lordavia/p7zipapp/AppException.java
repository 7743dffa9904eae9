/*
 * Checked exception that passes its message to Exception, so getMessage returns it.
 */
package com.lordavia.p7zipapp;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
