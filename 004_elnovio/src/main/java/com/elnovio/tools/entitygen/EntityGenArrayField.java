/*
 * Describes an entity's array field for code generation, reading its metadata through the
 * IArrayNode handed to EntityGenField. Array fields are virtual, never required at creation, held
 * as an ArrayList and copied with copyArrayField. Their element type is the nearest entity in the
 * target's supertype chain that generates code. Each map of each association on the array becomes
 * one EntityGenAssociativeArrayPartition.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationMapNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.types.ArrayDynPropertyInfo;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityGenArrayField extends EntityGenField {
  public EntityGenArrayField( IArrayNode fieldData ) {
    super( fieldData );
  }

  public boolean isFieldRequiredAtCreation() {
    return false;
  }

  /**
   * Walks from the target entity up through its super entities until one generates code, so a
   * non-generated target whose parent generates code yields the parent's class; if none does, the
   * type falls back to KeyableBean.
   */
  public ClassName getType() {
    EntityNodeBase linkData = getFieldData().getTargetEntity();
    while( linkData != null && !linkData.isGenerateCode() ) {
      linkData = linkData.getSuperEntity();
    }
    if( linkData == null ) {
      return new ClassName( KeyableBean.class.getName() );
    }
    return new ClassName( linkData.getJavaClassName() );
  }

  public ClassName getPrimitiveType() {
    return new ClassName( ArrayList.class.getName() );
  }

  public boolean isVirtual() {
    return true;
  }

  /**
   * Stubs of array fields also need Key imported on top of the imports the base class supplies.
   */
  public Collection<String> getStubImports() {
    Collection<String> imports = super.getStubImports();
    imports.add( new ClassName( Key.class.getName() ).getImportName() );
    return imports;
  }

  public Class getPropertyCacheClass() {
    return ArrayPropertyInfoCache.class;
  }

  public Class getDynPropertyClass() {
    return ArrayDynPropertyInfo.class;
  }

  public Class getComponentPropertyClass() {
    return null;
  }

  /**
   * For varName "other" and a field named "Items" this gives "copyArrayField(other._Items)".
   */
  public String getCopyValueArgument( String varName ) {
    return "copyArrayField(" + varName + "._" + getName() + ")";
  }

  protected Class getTypeAsClass() {
    return ArrayList.class;
  }

  protected IArrayNode getFieldData() {
    return (IArrayNode)super.getFieldData();
  }

  public boolean isArray() {
    return true;
  }
  
  public boolean isCollection() {
    return ((IArrayNode)super.getFieldData()).isCollection();   
  }
  
  @Override
  public boolean shouldGenerateArrayModificationMethods() {
    // Plain arrays always get modification methods; collections get them only when their metadata
    // asks for the deprecated modification methods.
    return !isCollection() || getFieldData().asCollection().isAddDeprecatedModificationMethods();
  }

  public boolean isEffDated() {
    return getFieldData().isEffDated();
  }
  
  public EntityGenAssociativeArrayPartition[] getAssociativeArrayPartitions() {
    // One partition per map of each association, in metadata order; an array with no associations
    // yields an empty array.
    List<EntityGenAssociativeArrayPartition> entityAssociations = new ArrayList<EntityGenAssociativeArrayPartition>();
    for (ArrayAssociationNodeBase association : getFieldData().getArrayAssociations()) {
      for( ArrayAssociationMapNodeBase map : association.getMaps() ) {
        entityAssociations.add(new EntityGenAssociativeArrayPartition(this, association, map));
      }
    }
    return entityAssociations.toArray(new EntityGenAssociativeArrayPartition[entityAssociations.size()]);
  }
}
