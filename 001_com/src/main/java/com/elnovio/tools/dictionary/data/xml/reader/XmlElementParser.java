package com.elnovio.tools.dictionary.data.xml.reader;

import javax.xml.stream.XMLStreamReader;

/**
 * XmlElementParser represents the parser object used to parse various Xml Elements.
 */
public interface XmlElementParser
{

  /**
   * Parses an element and returns a {@link XmlElementParserResult}.
   * 
   * @param reader Object containing information about the current state of the XML parser.
   * @param elementReferenceData The parser data object containing any used variables to be used within any of the parsers.
   * @param parserHandler The current {@link ElementParserHandler} implementation object.
   * @return a {@link XmlElementParserResult} to be used by any parent element.
   * @throws Throwable thrown if any error occurs during processing.
   */
  public XmlElementParserResult parseElement(final XMLStreamReader reader, final ElementReferenceData elementReferenceData, final ElementParserHandler parserHandler) throws Throwable;

}
