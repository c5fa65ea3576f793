// Stands in for the platform's servlet of the local web services. While the wsi.local WSDL files are
// generated, it is marked as doing so.
package gw.internal.xml.ws.server;

public class PLWebservicesServlet extends WebservicesServletBase {
  private volatile boolean _generatingWsiLocal;

  public void setGeneratingWsiLocal(boolean generatingWsiLocal) {
    _generatingWsiLocal = generatingWsiLocal;
  }

  public boolean isGeneratingWsiLocal() {
    return _generatingWsiLocal;
  }
}
