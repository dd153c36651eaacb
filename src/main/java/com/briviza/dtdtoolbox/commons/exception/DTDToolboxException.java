package com.briviza.dtdtoolbox.commons.exception;

/**
 * Checked exception of the DTD toolbox, thrown by a rule that cannot be applied.
 */
public class DTDToolboxException extends Exception {

    /**
     * Fixed so that a serialized exception stays readable while the class keeps a compatible
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     * 
     * @param message
     *            the reason
     */
    public DTDToolboxException(final String message) {
        super(message);
    }
}
