package com.elnovio.tools.dictionary.data.xml.reader;

/**
 * XmlElementParserResult represents the result of parsing an element.
 */
public interface XmlElementParserResult
{
}
