/*
 * Pairs a referenced entity key with the link property holding it, and serves as the key of
 * EntitySourceMock's foreign-key index.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;

import gw.entity.IEntityPropertyInfo;

class FieldPointer {
    private Key _id;
    private IEntityPropertyInfo _field;

    FieldPointer(Key id, IEntityPropertyInfo field) {
        _id = id;
        _field = field;
    }

    public Key getId() {
        return _id;
    }

    public IEntityPropertyInfo getField() {
        return _field;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldPointer)) return false;

        final FieldPointer other = (FieldPointer) o;

        if (!_field.equals(other._field)) return false;
        if (!_id.equals(other._id)) return false;

        return true;
    }

    /**
     * Combines the same two values that equals compares; for example, key hash 7 and field hash 3
     * give 29*7+3 = 206.
     */
    public int hashCode() {
        int result;
        result = _id.hashCode();
        result = 29 * result + _field.hashCode();
        return result;
    }

}
