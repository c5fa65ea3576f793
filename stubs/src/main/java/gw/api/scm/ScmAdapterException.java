// Stands in for the platform's version-control error: a version-control command that failed. The
// generators write files directly and do not raise it; their signatures still name it.
package gw.api.scm;

public class ScmAdapterException extends Exception {
  public ScmAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
}
