// Stand-in for the platform's failure met while verifying one resource (a type, a file): the
// resource's name and what was thrown.
package com.elnovio.pl.web.config.service;

public class ResourceVerificationFailure extends RuntimeException {
  private final String _typeName;

  public ResourceVerificationFailure(String typeName, Throwable cause) {
    super(typeName + ": " + cause, cause);
    _typeName = typeName;
  }

  public String getTypeName() {
    return _typeName;
  }

  /** The message of what was thrown, or its class name when it has none. */
  public String getCauseMessageIfExists() {
    return getCause().getMessage() != null ? getCause().getMessage() : getCause().getClass().getName();
  }
}
