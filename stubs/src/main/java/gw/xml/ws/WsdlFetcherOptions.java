// Stands in for the platform's options of fetching WSDL documents: the URL stream handlers of the URL
// schemes the JDK does not handle itself (such as "local").
package gw.xml.ws;

import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

public class WsdlFetcherOptions {
  private final Map<String, URLStreamHandler> _urlHandlers = new HashMap<>();

  public WsdlFetcherOptions withUrlHandler(String scheme, URLStreamHandler handler) {
    _urlHandlers.put(scheme, handler);
    return this;
  }

  /** The handler of that scheme, or null for the JDK's own. */
  public URLStreamHandler getUrlHandler(String scheme) {
    return _urlHandlers.get(scheme);
  }
}
