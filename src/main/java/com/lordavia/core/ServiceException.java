/*
 * Unchecked exception that keeps its message string in its own private field.
 */
package com.lordavia.core;

public class ServiceException extends RuntimeException {
    private String message;

    public ServiceException(String message) {
        this.message = message;
    }
}
