// Stands in for the platform's error of a source-control client. The generators write files
// directly, so nothing raises it here; their signatures still name it.
package gw.api.scm;

public class ScmAdapterException extends Exception {
  public ScmAdapterException(String message) {
    super(message);
  }
}
