/*
 * Builds an index from a typelist's relative name to every persistent entity field typed by that
 * typelist, once, at construction. compileUsageInfo walks all entity types from the intrinsic type
 * factory and keeps only the persistent ones. It passes each typekey property to addUsage, which
 * groups a field reference under its typelist name, and getUsages then reads that index.
 */
package com.elnovio.tools.dictionary.data.typelistmapping;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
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
   * Keyed by relative name rather than by ITypeList, so getUsages matches any typelist object that
   * has the same relative name.
   */
  private Map<String, List<DBFieldReference>> _usageByTypeList;

  public TypeListUsageMap()
  {
    compileUsageInfo();
  }

  public List getUsages( ITypeList typeList )
  {
    List usages = _usageByTypeList.get( typeList.getRelativeName() );
    // A typelist that no persistent field uses has no entry, so the caller gets an empty list
    // instead of null.
    if (usages == null) {
      usages = Collections.emptyList();
    }
    return usages;
  }

  private void compileUsageInfo()
  {
    _usageByTypeList = new HashMap<String, List<DBFieldReference>>();

    for( IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      if( entityType.isPersistent() )
      {
        for( IEntityPropertyInfo iEntityPropertyInfo : EntityUtil.getEntityProperties(entityType) )
        {
          if( iEntityPropertyInfo.isTypekey() )
          {
            addUsage( entityType, iEntityPropertyInfo.asTypekey() );
          }
        }
      }
    }
  }

  private void addUsage( IEntityType entityClass, ITypekeyPropertyInfo fieldData )
  {
    String typeList = fieldData.getFeatureType().getRelativeName();

    List<DBFieldReference> usages = _usageByTypeList.get( typeList );
    if (usages == null ) {
      usages = new ArrayList<DBFieldReference>();
      _usageByTypeList.put( typeList, usages );
    }
    usages.add(DBFieldReference.createReferenceByField( entityClass, fieldData ));
  }
}
