// Stand-in for the platform's exception for a server that fails to change its runlevel.
package gw.pl.exception;

public class GWLifecycleException extends Exception {
  public GWLifecycleException(String message, Throwable cause) {
    super(message, cause);
  }
}
