// Stand-in for the platform's utilities of the user a request runs as. The tools name the type
// only (the external code generator writes its external form); no user signs in here.
package gw.plugin.util;

public final class CurrentUserUtil {
  private CurrentUserUtil() {
  }
}
