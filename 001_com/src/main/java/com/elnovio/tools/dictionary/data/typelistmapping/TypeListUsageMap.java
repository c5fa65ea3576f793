/*
 * Indexes, by typelist relative name, the persistent entity fields that are typekeys of that
 * typelist. The constructor does the whole scan once over every entity type from the intrinsic
 * type factory. getUsages afterwards is only a map lookup and returns an empty list for typelists
 * that no persistent field uses.
 */
package com.elnovio.tools.dictionary.data.typelistmapping;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.tools.dictionary.data.DBFieldReference;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeListUsageMap {
  /**
   * Filled once by compileUsageInfo; keys are typelist relative names, and values hold one
   * reference per typekey field in scan order.
   */
  private Map<String, List<DBFieldReference>> _usageByTypeList;

  public TypeListUsageMap() {
    compileUsageInfo();
  }

  /**
   * The lookup uses the same relative name that addUsage stores, taken there from the field's
   * feature type.
   */
  public List getUsages(ITypeList typeList) {
    List usages = _usageByTypeList.get(typeList.getRelativeName());
    if(usages == null)
      usages = Collections.emptyList();
    return usages;
  }

  private void compileUsageInfo() {
    _usageByTypeList = new HashMap<String, List<DBFieldReference>>();
    for (IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      // Non-persistent entity types are skipped entirely, so their typekey fields never appear as
      // usages.
      if(InternalMethods.asIEntityTypeInternal(entityType).isPersistent()) {
        for (IEntityPropertyInfo iEntityPropertyInfo : EntityUtil.getEntityProperties(entityType)) {
          if(InternalMethods.asIQueryablePropertyInfoInternal(iEntityPropertyInfo).isTypekey())
            addUsage(entityType, InternalMethods.asIEntityPropInfoInternal(iEntityPropertyInfo).asTypekey());
        }
      }
    }
  }

  /**
   * Creates the list the first time a typelist is seen, so a typelist used by two fields ends with
   * two references, in the order the entities and properties were scanned.
   */
  private void addUsage(IEntityType entityClass, ITypekeyPropertyInfo fieldData) {
    String typeList = fieldData.getFeatureType().getRelativeName();
    List<DBFieldReference> usages = _usageByTypeList.get(typeList);
    if (usages == null) {
      usages = new ArrayList<DBFieldReference>();
      _usageByTypeList.put(typeList, usages);
    }
    usages.add(DBFieldReference.createReferenceByField(entityClass, fieldData));
  }
}
