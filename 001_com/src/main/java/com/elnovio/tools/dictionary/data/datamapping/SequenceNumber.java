/*
 * Holds one stored sequence number together with the field key it belongs to, as loaded from the
 * sequence number file.
 */
package com.elnovio.tools.dictionary.data.datamapping;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

public class SequenceNumber extends AbstractNode {
    private int _number;
    private String _key;

    public int getNumber() {
        return _number;
    }

    public void setNumber(int number) {
        _number = number;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }
}
