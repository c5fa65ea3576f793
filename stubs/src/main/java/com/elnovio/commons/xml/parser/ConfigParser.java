// Stands in for the platform's parser of configuration XML into objects: a subclass names the class
// of each element (elementToClass), and the handler it makes (makeConfigHandler) builds the objects
// while SAX reads the document. parse reads a file so, each element becoming an object of the class
// of its name in the package given.
package com.elnovio.commons.xml.parser;

import gw.pl.util.GWSAXParserFactory;

import java.io.File;

import javax.xml.parsers.SAXParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.XMLReader;

public class ConfigParser {
  private String _packageName;

  /**
   * The object of the file's top element. Each element is an object of the class of its name in
   * the package, when one is given; the resolver and the error handler are SAX's, when given.
   */
  public Object parse(File file, EntityResolver resolver, String packageName, ErrorHandler errorHandler) {
    _packageName = packageName;
    try {
      SAXParser parser = GWSAXParserFactory.getNonValidatingSaxParserFactory().newSAXParser();
      XMLReader reader = parser.getXMLReader();
      ConfigHandler handler = makeConfigHandler();
      reader.setContentHandler(handler);
      if (resolver != null) {
        reader.setEntityResolver(resolver);
      }
      if (errorHandler != null) {
        reader.setErrorHandler(errorHandler);
      }
      reader.parse(file.toURI().toString());
      return handler.getRoot();
    } catch (Exception e) {
      throw new IllegalStateException("Could not read " + file + ": " + e.getMessage(), e);
    }
  }

  /** The class whose object an element becomes; IGNORE_ELEMENT skips it and all below it. */
  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    if (_packageName != null) {
      return Class.forName(_packageName + "." + elementName);
    }
    throw new ClassNotFoundException("No class for the element " + elementName);
  }

  /** A new SAX handler that builds the objects of a document; its root is the object of the top element. */
  protected ConfigHandler makeConfigHandler() {
    return new ConfigHandler(this);
  }
}
