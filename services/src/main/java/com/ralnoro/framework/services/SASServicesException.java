/*
 * Checked exception for failures of the services facade, with the four usual constructors that
 * pass a message, a cause or both to Exception.
 */
package com.ralnoro.framework.services;

/**
 * A failure of the services facade.
 */
public class SASServicesException extends Exception {

    private static final long serialVersionUID = 1L;

    public SASServicesException() {
        super();
    }

    public SASServicesException(String message) {
        super(message);
    }

    public SASServicesException(String message, Throwable cause) {
        super(message, cause);
    }

    public SASServicesException(Throwable cause) {
        super(cause);
    }
}
