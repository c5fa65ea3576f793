// Stand-in for the platform's description of one application of the suite: its short code (e.g. cc)
// and the base URL it serves at (see ElnovioSuiteUtil for where that comes from).
package gw.api.suite;

public class ElnovioProductInfo {
  private final String _name;
  private final String _url;

  ElnovioProductInfo(String name, String url) {
    _name = name;
    _url = url;
  }

  public String getName() {
    return _name;
  }

  /** The application's base URL, without a trailing slash, e.g. http://127.0.0.1:8080/cc. */
  public String getUrl() {
    return _url;
  }
}
