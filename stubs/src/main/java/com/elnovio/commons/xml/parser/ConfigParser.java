// Stands in for the platform's parser of configuration XML into objects: a subclass names the class
// of each element (elementToClass), and the handler it makes (makeConfigHandler) builds the objects
// while SAX reads the document.
package com.elnovio.commons.xml.parser;

public class ConfigParser {
  /** The class whose object an element becomes; IGNORE_ELEMENT skips it and all below it. */
  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    throw new ClassNotFoundException("No class for the element " + elementName);
  }

  /** A new SAX handler that builds the objects of a document; its root is the object of the top element. */
  protected ConfigHandler makeConfigHandler() {
    return new ConfigHandler(this);
  }
}
