/*
 * Checked exception whose four constructors only pass the message and cause on to Exception,
 * adding no state or behavior.
 */
package com.briviza.dtdtoolbox.dtdchange.dom.exception;

public class NodeUtilsException extends Exception {

  private static final long serialVersionUID = 1L;

  public NodeUtilsException() {
  }

  public NodeUtilsException(String message) {
    super(message);
  }

  public NodeUtilsException(String message, Throwable cause) {
    super(message, cause);
  }

  public NodeUtilsException(Throwable cause) {
    super(cause);
  }

}
