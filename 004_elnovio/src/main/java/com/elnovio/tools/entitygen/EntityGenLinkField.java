/*
 * Models a link field. Its generated type is the target entity's Java class, while its primitive
 * and getter type is Key. It counts as virtual when its node is an edge foreign key or a
 * one-to-one node. It is required at creation when the node does not allow null, and it supplies
 * link-specific property-info classes.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.types.LinkComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;

import java.util.Collection;

public class EntityGenLinkField extends EntityGenField
{
  public EntityGenLinkField( ILinkNode fieldData )
  {
    super( fieldData );
  }

  @Override
  public boolean isEdgeFK()
  {
    return getFieldData() instanceof EdgeForeignKeyNode;
  }

  @Override
  public boolean isOneToOne()
  {
    return getFieldData() instanceof OneToOneNode;
  }

  @Override
  public boolean isVirtual()
  {
    return isEdgeFK() || isOneToOne();
  }

  public boolean isFieldRequiredAtCreation()
  {
    return !getFieldData().isNullok();
  }

  /**
   * Walks up super entities until one generates code. If target A does not but its super B does,
   * the type is B's Java class; if none in the chain do, KeyableBean is used.
   */
  public ClassName getType()
  {
    EntityNodeBase linkData = getFieldData().getTargetEntity();
    while(linkData != null && !linkData.isGenerateCode()) {
      linkData = linkData.getSuperEntity();
    }
    if(linkData == null) {
      return new ClassName( KeyableBean.class.getName() );
    } else {
      return new ClassName( linkData.getJavaClassName() );
    }
  }

  public ClassName getPrimitiveType()
  {
    return new ClassName( Key.class.getName() );
  }

  /**
   * Adds Key's import name to the new set built by the base class, next to the entity type and any
   * collection import.
   */
  public Collection<String> getStubImports()
  {
    Collection<String> imports = super.getStubImports();
    imports.add( new ClassName( Key.class.getName() ).getImportName() );
    return imports;
  }

  @Override
  public Class getPropertyCacheClass()
  {
    return LinkPropertyInfoCache.class;
  }

  @Override
  public Class getDynPropertyClass()
  {
    return LinkDynPropertyInfo.class;
  }

  @Override
  public Class getComponentPropertyClass()
  {
    return LinkComponentPropertyInfoCache.class;
  }

  /**
   * getGetterName passes this class to ClassUtil, so getter naming for links is based on Key
   * rather than on the entity type.
   */
  @Override
  protected Class getTypeAsClass()
  {
    return Key.class;
  }

  @Override
  protected ILinkNode getFieldData() {
    return (ILinkNode) super.getFieldData();
  }

  @Override
  public boolean isFK()
  {
    return true;
  }

  /**
   * Drops the first three characters of the setter name, so a setter named setPolicy yields
   * mergeImportedPolicy.
   */
  public String getMergeImportedEntityName()
  {
    return "mergeImported" + getSetterName().substring( 3 );
  }

  /**
   * Returns true if some array of this link, other than a one-to-one array,
   * targets the entity that owns this link.
   */
  public boolean isArrayFK()
  {
    // Returns as soon as one qualifying array is found. Target and owner are compared with equals.
    for( IArrayNode array : getFieldData().getArrays() ) {
      if( !array.isOneToOneArray() && array.getTargetEntity().equals( getFieldData().getOwner() ) ) {
        return true;
      }
    }
    return false;
  }
}
