// Stands in for the platform's typekey field: a typekey element naming its typelist.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.List;

public interface ITypekeyNode extends IFieldNode {
  String getTypelist();

  /** The typelist it names. */
  TypelistNode getTypelistData();

  String getDefault();

  /** The typefilter attribute, or null. */
  String getTypefilter();

  /** The keyfilter elements: each names a typekey path whose code filters this one's. */
  List<? extends KeyfilterNode> getKeyfilters();
}
