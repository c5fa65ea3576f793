package com.elnovio.tools.dictionary.data.xml.reader;

/**
 * ElementReferenceData is the base interface for the data passed to an {@link XmlElementParser}.
 */
public interface ElementReferenceData
{
}
