// Stands in for the platform's internal view of a typecode's metadata (TypecodeNode).
package com.elnovio.commons.metadata.internal.loader.typelists;

public interface ITypecodeInternal {
  /** The name code gives the typecode's constant, its identifierCode attribute; null when it has none. */
  String getIdentifierCode();
}
