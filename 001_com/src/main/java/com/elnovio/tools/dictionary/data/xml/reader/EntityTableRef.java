/*
 * Names the table and field that refer to some target; the target itself is the map key under
 * which the index stores this pair.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

public class EntityTableRef {

    private String _linkTable;
    private String _linkField;

    public EntityTableRef(final String linkTable, final String linkField) {
        _linkTable = linkTable;
        _linkField = linkField;
    }

    public String getLinkTable() {
        return _linkTable;
    }

    public String getLinkField() {
        return _linkField;
    }
}
