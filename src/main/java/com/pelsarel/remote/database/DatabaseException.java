package com.pelsarel.remote.database;

import com.pelsarel.logger.ClaroLogger;

/**
 * The Class DatabaseException.
 */
public class DatabaseException extends Exception {

    /**
     * Instantiates a new database exception.
     *
     * @param message the message
     * @param ex the ex
     */
    public DatabaseException(String message, Throwable ex) {
        super(message, ex);
        // Every construction logs the message and cause, so the exception is logged as soon as it
        // is created, even before it is thrown.
        ClaroLogger.errorProgrammerLog(message, ex);
    }
}
