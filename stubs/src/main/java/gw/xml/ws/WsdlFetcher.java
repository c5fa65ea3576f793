// Stands in for the platform's WSDL fetcher: downloads WSDL documents, and the WSDL and schema
// documents they import or include, directly or not, into one folder, each under the last segment of
// its URL (with .wsdl or .xsd added where that segment has no such extension, and a number added
// where two differ), their links rewritten to those file names. URLs are read through the options'
// handler of their scheme, else the JDK's (http, https, file, jar).
package gw.xml.ws;

import gw.xml.XmlElement;
import gw.xsd.w3c.wsdl.Definitions;
import gw.xsd.w3c.xmlschema.Import;
import gw.xsd.w3c.xmlschema.Include;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public final class WsdlFetcher {
  private static final QName REDEFINE = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "redefine");

  private final File _dir;
  private final WsdlFetcherOptions _options;
  private final Map<URI, String> _fileNames = new HashMap<>();
  private final Set<String> _usedNames = new HashSet<>();

  private WsdlFetcher(File dir, WsdlFetcherOptions options) {
    _dir = dir;
    _options = options;
  }

  /** Fetches the documents into the folder, which must exist. */
  public static void fetch(List<URI> uris, File dir, WsdlFetcherOptions options) throws IOException {
    WsdlFetcher fetcher = new WsdlFetcher(dir, options == null ? new WsdlFetcherOptions() : options);
    for (URI uri : uris) {
      fetcher.fetch(uri, true);
    }
  }

  /** Fetches the document and what it links to, once a URL; returns its file name. */
  private String fetch(URI uri, boolean wsdl) throws IOException {
    String known = _fileNames.get(uri);
    if (known != null) {
      return known;
    }
    String fileName = fileName(uri, wsdl ? ".wsdl" : ".xsd");
    _fileNames.put(uri, fileName);
    XmlElement document = XmlElement.parse(read(uri));
    if (document.get$QName().equals(Definitions.$QNAME)) {
      Definitions definitions = new Definitions(document.getElement());
      relink(uri, definitions, Definitions.$ELEMENT_QNAME_Import, "location", true);
      definitions.getTypes().forEach(types -> types.getChildren(Schema.$QNAME).forEach(schema -> relinkSchema(uri, schema)));
    } else if (document.get$QName().equals(Schema.$QNAME)) {
      relinkSchema(uri, document);
    } else {
      throw new IOException(uri + " is neither a WSDL document nor a schema: its root is " + document.get$QName());
    }
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(_dir, fileName)))) {
      document.writeTo(out);
    }
    return fileName;
  }

  private void relinkSchema(URI base, XmlElement schema) {
    relink(base, schema, Import.$QNAME, "schemaLocation", false);
    relink(base, schema, Include.$QNAME, "schemaLocation", false);
    relink(base, schema, REDEFINE, "schemaLocation", false);
  }

  private void relink(URI base, XmlElement parent, QName linkName, String attribute, boolean wsdl) {
    for (XmlElement link : parent.getChildren(linkName)) {
      String location = link.getAttributeValue(attribute);
      if (location != null) {
        try {
          link.setAttributeValue(attribute, fetch(base.resolve(location), wsdl));
        } catch (IOException e) {
          throw new WsdlFetchException("Could not fetch " + location + ", linked from " + base + ": " + e.getMessage(), e);
        }
      }
    }
  }

  private byte[] read(URI uri) throws IOException {
    URL url = new URL(null, uri.toString(), _options.getUrlHandler(uri.getScheme()));
    URLConnection connection = url.openConnection();
    connection.setConnectTimeout(30000);
    connection.setReadTimeout(60000);
    try (InputStream in = connection.getInputStream()) {
      return in.readAllBytes();
    }
  }

  private String fileName(URI uri, String extension) {
    String path = uri.getPath() == null ? "" : uri.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (name.isEmpty()) {
      name = uri.getHost() == null ? "document" : uri.getHost();
    }
    if (!name.endsWith(".wsdl") && !name.endsWith(".xsd")) {
      name += extension;
    }
    String unique = name;
    for (int i = 2; !_usedNames.add(unique); i++) {
      unique = name.substring(0, name.lastIndexOf('.')) + "_" + i + name.substring(name.lastIndexOf('.'));
    }
    return unique;
  }

  /** A linked document that could not be fetched. */
  public static class WsdlFetchException extends RuntimeException {
    WsdlFetchException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
