/*
 * Hands out entity keys from one counter, incrementing before use, so the first key is 1 when
 * counting starts at 0.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.KeyGenerator;

import gw.entity.IEntityType;

public class KeyGeneratorMock implements KeyGenerator {

    /**
     * Static, so all instances share one counter, and constructing with a start ID resets it for
     * all of them.
     */
    private static int _nextId = 0;

    public KeyGeneratorMock() {
    }

    public KeyGeneratorMock(int startId) {
        _nextId = startId;
    }

    public synchronized Key getNextID(IEntityType mapping) {
        // use a new system ID
        int id = ++_nextId;
        return new Key(mapping, id);
    }

    /**
     * Reserves numIDs numbers and returns the key of the first. Starting from 5 with numIDs 3, it
     * returns 6 and leaves the counter at 8, so 6, 7 and 8 are taken.
     */
    public synchronized Key getNextIDRange(IEntityType mapping, int numIDs) {
        // use a new system ID
        int id = _nextId + 1;
        _nextId += numIDs;
        return new Key(mapping, id);
    }

}
