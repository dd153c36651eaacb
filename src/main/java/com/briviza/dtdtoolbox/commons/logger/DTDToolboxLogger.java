package com.briviza.dtdtoolbox.commons.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger of the DTD toolbox written through java.util.logging: one line per message, headed by
 * its level, and the stack trace of a Throwable after its line. Trace and debug messages are
 * below the default level and are not shown.
 */
public class DTDToolboxLogger implements IDTDToolboxLogger {

    /** The logger shared by every instance. */
    private static final Logger LOGGER = createLogger();

    private static Logger createLogger() {
        // Logger.getLogger returns the same logger for this name across the process, so other code
        // that configures this name changes this output too.
        final Logger logger = Logger.getLogger("com.briviza.dtdtoolbox"); //$NON-NLS-1$
        // The root console handler is turned off here, so it does not print each message a second
        // time.
        logger.setUseParentHandlers(false);
        final ConsoleHandler handler = new ConsoleHandler();
        // The handler lets every level through. The logger's level, inherited as INFO by default,
        // is what drops FINE and FINER.
        handler.setLevel(Level.ALL);
        handler.setFormatter(new Formatter() {
            @Override
            public String format(final LogRecord record) {
                final StringWriter out = new StringWriter();
                // Prints the raw message with no parameter formatting. The level label is already
                // at its head, added in log.
                out.write(record.getMessage() + System.lineSeparator());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(new PrintWriter(out));
                }
                return out.toString();
            }
        });
        logger.addHandler(handler);
        return logger;
    }

    private void log(final Level level, final String label, final String message,
            final Throwable throwable) {
        // The label goes into the message because the formatter prints nothing but the message and
        // the stack trace.
        LOGGER.log(level, label + " " + message, throwable); //$NON-NLS-1$
    }

    @Override
    public void trace(final String message) {
        log(Level.FINER, "TRACE", message, null); //$NON-NLS-1$
    }

    @Override
    public void debug(final String message) {
        log(Level.FINE, "DEBUG", message, null); //$NON-NLS-1$
    }

    @Override
    public void info(final String message) {
        log(Level.INFO, "INFO", message, null); //$NON-NLS-1$
    }

    @Override
    public void warning(final String message) {
        log(Level.WARNING, "WARNING", message, null); //$NON-NLS-1$
    }

    @Override
    public void warning(final String message, final Throwable throwable) {
        log(Level.WARNING, "WARNING", message, throwable); //$NON-NLS-1$
    }

    @Override
    public void error(final String message) {
        log(Level.SEVERE, "ERROR", message, null); //$NON-NLS-1$
    }

    @Override
    public void fatal(final String message) {
        // Fatal and error share SEVERE; only the label tells them apart.
        log(Level.SEVERE, "FATAL", message, null); //$NON-NLS-1$
    }

    @Override
    public void fatal(final String message, final Throwable throwable) {
        log(Level.SEVERE, "FATAL", message, throwable); //$NON-NLS-1$
    }

    @Override
    public void logDuration(final String message, final long start, final long end) {
        // E.g. start 1000 and end 1250 give "message (250 ms)". There is no check on the order, so
        // an end before the start prints a negative duration.
        info(message + " (" + (end - start) + " ms)"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
