// Stands in for the platform's type of a web service collection file (.wsc): the URLs of the WSDL
// documents a configuration uses, as
// <webservice-collection><resources><resource url="..."/>...</resources></webservice-collection>
// (elements known by their local names, whatever their namespace).
package gw.xsd.config.webservicecollection;

import gw.xml.XmlElement;
import gw.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class WebserviceCollection extends XmlElement {
  public WebserviceCollection(Element element) {
    super(element);
  }

  public static WebserviceCollection parse(File file) {
    byte[] bytes;
    try {
      bytes = Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    WebserviceCollection collection = new WebserviceCollection(parseRoot(bytes));
    if (!collection.get$QName().getLocalPart().equals("webservice-collection")) {
      throw new XmlException(file + " is not a web service collection: its root is " + collection.get$QName());
    }
    return collection;
  }

  /** The resources element; an empty one when the file has none. */
  public Resources getResources() {
    for (XmlElement child : get$Children()) {
      if (child.get$QName().getLocalPart().equals("resources")) {
        return new Resources(child.getElement());
      }
    }
    return new Resources(null);
  }

  /** The resources element of a web service collection. */
  public static class Resources {
    private final Element _element;

    Resources(Element element) {
      _element = element;
    }

    public List<Resource> getResource() {
      List<Resource> resources = new ArrayList<>();
      if (_element != null) {
        for (XmlElement child : new XmlElement(_element).get$Children()) {
          if (child.get$QName().getLocalPart().equals("resource")) {
            resources.add(new Resource(child.getElement()));
          }
        }
      }
      return resources;
    }
  }
}
