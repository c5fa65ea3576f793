// Stands in for the platform's version-control error: a version-control command that failed.
package gw.api.scm;

public class ScmAdapterException extends Exception {
  public ScmAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
}
