package com.pelsarel.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class ClaroLogger.
 */
public class ClaroLogger {

    /**
     * Registra un error de programacion con su causa.
     *
     * @param message the message
     * @param error the error
     */
    public static void errorProgrammerLog(String message, Throwable error) {
        Logger.getLogger(ClaroLogger.class.getName()).log(Level.SEVERE, message, error);
    }
}
