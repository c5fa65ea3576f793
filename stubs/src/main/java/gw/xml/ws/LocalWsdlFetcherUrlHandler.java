// Stands in for the platform's handler of "local" URLs, which name the resources of the running
// server itself: local:///a/b/C is the WSDL of the local web service a.b.C (a Gosu class annotated
// @WsiWebService), written as WsiUtilities writes it; a path ending in .xsd or .wsdl is that schema
// resource of the modules' XML resources (see gw.internal.xml.module.XmlModule).
package gw.xml.ws;

import gw.internal.xml.module.Resource;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.internal.xml.ws.server.WsiUtilities;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class LocalWsdlFetcherUrlHandler extends URLStreamHandler {
  @Override
  protected URLConnection openConnection(URL url) {
    return new URLConnection(url) {
      @Override
      public void connect() {
      }

      @Override
      public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(read(url.getPath()));
      }
    };
  }

  private static byte[] read(String path) throws IOException {
    String relative = path.startsWith("/") ? path.substring(1) : path;
    if (relative.endsWith(".xsd") || relative.endsWith(".wsdl")) {
      for (RuntimeModule module : RuntimeModule.getAll()) {
        Resource resource = module.findResourceByRelativePath(URI.create(relative));
        if (resource != null) {
          return resource.getRawBytes();
        }
      }
      throw new FileNotFoundException("No module holds local:///" + relative);
    }
    String typeName = relative.replace('/', '.');
    IType type = TypeSystem.getByFullNameIfValid(typeName);
    if (type == null || !WebservicesServletBase.getAllWebserviceTypesStatic().contains(typeName)) {
      throw new FileNotFoundException("No local web service " + typeName);
    }
    String errors = WebservicesServletBase.checkWebServiceForErrors(type);
    if (errors != null) {
      throw new IOException("Local web service " + typeName + " has errors:\n" + errors);
    }
    StringBuilder xsdRoot = new StringBuilder();
    for (int i = 0; i < relative.split("/").length - 1; i++) {
      xsdRoot.append("../");
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    WsiUtilities.generateWsdl(type, "local:///" + relative, xsdRoot.toString()).getWsdl().writeTo(out);
    return out.toByteArray();
  }
}
