// Stands in for the platform's source of new entity row keys; the test harness's KeyGeneratorMock
// implements it.
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;

import gw.entity.IEntityType;

public interface KeyGenerator {
  /** A new key for a row of the type. */
  Key getNextID(IEntityType type);

  /** The first of count new keys for rows of the type. */
  Key getNextIDRange(IEntityType type, int count);
}
