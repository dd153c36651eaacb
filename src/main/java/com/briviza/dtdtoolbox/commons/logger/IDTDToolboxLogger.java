package com.briviza.dtdtoolbox.commons.logger;

/**
 * Logger of the DTD toolbox: one method per level, from trace to fatal.
 */
public interface IDTDToolboxLogger {

    /**
     * Logs a trace message, below the default level.
     * 
     * @param message
     *            the message
     */
    void trace(String message);

    /**
     * Logs a debug message, below the default level.
     * 
     * @param message
     *            the message
     */
    void debug(String message);

    /**
     * Logs an information message.
     * 
     * @param message
     *            the message
     */
    void info(String message);

    /**
     * Logs a warning.
     * 
     * @param message
     *            the message
     */
    void warning(String message);

    /**
     * Logs a warning with its cause.
     * 
     * @param message
     *            the message
     * @param throwable
     *            the cause, its stack trace follows the message
     */
    void warning(String message, Throwable throwable);

    /**
     * Logs an error.
     * 
     * @param message
     *            the message
     */
    void error(String message);

    /**
     * Logs a fatal error.
     * 
     * @param message
     *            the message
     */
    void fatal(String message);

    /**
     * Logs a fatal error with its cause.
     * 
     * @param message
     *            the message
     * @param throwable
     *            the cause, its stack trace follows the message
     */
    void fatal(String message, Throwable throwable);

    /**
     * Logs a message with the milliseconds elapsed between two times.
     * 
     * @param message
     *            the message
     * @param start
     *            the start time in milliseconds
     * @param end
     *            the end time in milliseconds
     */
    void logDuration(String message, long start, long end);
}
