package com.pelsarel.remote;

/**
 * The Class ClientException.
 */
public class ClientException extends Exception {

    /**
     * Instantiates a new client exception.
     *
     * @param message the message
     */
    public ClientException(String message) {
        super(message);
    }

    /**
     * Instantiates a new client exception.
     *
     * @param cause the cause
     */
    public ClientException(Throwable cause) {
        super(cause);
    }

    /**
     * Instantiates a new client exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
