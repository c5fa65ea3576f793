// Stands in for the platform's SAX parser factories, kept to the one that neither validates nor
// reads a DTD or any external entity.
package gw.pl.util;

import javax.xml.parsers.SAXParserFactory;

public class GWSAXParserFactory {
  private GWSAXParserFactory() {
  }

  public static SAXParserFactory getNonValidatingSaxParserFactory() {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    try {
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return factory;
  }
}
