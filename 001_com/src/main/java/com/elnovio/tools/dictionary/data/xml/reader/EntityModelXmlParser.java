/*
 * Passes every top-level object of an entity model, in list order, to the handler with the same
 * prebuilt reference data. It then calls handleEndDocument once after the loop.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

import com.elnovio.tools.dictionary.data.xml.schema.model.EntityModel;

public class EntityModelXmlParser {

    public void parseElement(final EntityModel entityModel, final EntityModelReferenceData refData,
                              final ElementParserHandler handler) {
        for (final Object object : entityModel.getObjects()) {
            handler.handleParsedElement(object, refData);
        }

        handler.handleEndDocument();
    }
}
