/*
 * Receives each top-level model object together with shared reference data, then one
 * end-of-document call.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

public interface ElementParserHandler {

    void handleParsedElement(final Object object, final EntityModelReferenceData refData);

    void handleEndDocument();
}
