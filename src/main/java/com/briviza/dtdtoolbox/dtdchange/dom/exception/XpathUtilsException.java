/*
 * Checked exception whose four constructors pass the message and cause straight to Exception;
 * besides a fixed serialization id it carries nothing else.
 */
package com.briviza.dtdtoolbox.dtdchange.dom.exception;

public class XpathUtilsException extends Exception {

  private static final long serialVersionUID = -3715394154500667508L;

  public XpathUtilsException() {
    super();
  }

  public XpathUtilsException(String message) {
    super(message);
  }

  public XpathUtilsException(String message, Throwable cause) {
    super(message, cause);
  }

  public XpathUtilsException(Throwable cause) {
    super(cause);
  }

}
