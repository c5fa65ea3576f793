/*
 * Holds one entity's name with its persistent and loadable flags, fixed at construction. The name
 * drives sorting and filtering in the reference index.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

public class EntityTable {
    String _name;
    boolean _isPersistent;
    boolean _isLoadable;

    public EntityTable(final String name, final boolean persistent, final boolean loadable) {
        _name = name;
        _isPersistent = persistent;
        _isLoadable = loadable;
    }

    public String getName() {
        return _name;
    }

    public boolean isPersistent() {
        return _isPersistent;
    }

    public boolean isLoadable() {
        return _isLoadable;
    }
}
