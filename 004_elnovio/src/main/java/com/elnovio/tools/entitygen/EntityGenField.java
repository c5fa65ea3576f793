/*
 * Models one entity field for code generation by wrapping a metadata field node. create picks the
 * concrete subclass from the node's runtime type. Subclasses supply the field type, the creation
 * requirement and the property-info classes, and override the kind flags, which all default to
 * false here. Getter, setter and import helpers derive their results from those answers, and
 * fields sort by column name.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.util.ClassUtil;

import gw.entity.IEntityCollection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class EntityGenField implements Comparable<EntityGenField>

{

  private final IFieldNode _fieldData;
  


  public EntityGenField( IFieldNode fieldData )
  {
    _fieldData = fieldData;
  }

  public String getColumnName()
  {
    return _fieldData.getColumnName();
  }

  public String getName()
  {
    return _fieldData.getName();
  }
  
  public String getPropertyName() {
    return _fieldData.getName();
  }

  /**
   * Upper-cases only the first character, so "address" gives "Address". An empty name makes
   * substring throw.
   */
  public String getNameWithFirstLetterCapped()
  {
    String name = getName();
    return name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
  }

  public boolean isEdgeFK()
  {
    return false;
  }

  public boolean isOneToOne()
  {
    return false;
  }

  public boolean isComponent()
  {
    return false;
  }

  public boolean isVirtual()
  {
    return false;
  }

  /**
   * These casts are unchecked. Callers should test the kind first, for example with isFK or
   * isArray, because the wrong subclass throws ClassCastException.
   */
  public EntityGenLinkField asLink()
  {
    return (EntityGenLinkField) this;
  }

  public EntityGenArrayField asArray()
  {
    return (EntityGenArrayField) this;
  }

  public String getDescription(){
    return _fieldData.getDescription();
  }

  public boolean isDeprecated(){
    return _fieldData.isDeprecated();
  }

  /**
   * Should return true for fields that should be mandatory at entity creation time.
   * Analogous to the field not being "nullable"
   */
  public abstract boolean isFieldRequiredAtCreation();

  /**
   * Compares column names only, so two fields on the same column count as equal.
   */
  public int compareTo( EntityGenField o )
  {
    return getColumnName().compareTo( o.getColumnName() );
  }

  public abstract ClassName getType();

  /**
   * Defaults to the declared type; subclasses may return a different storage type, as link fields
   * return Key.
   */
  public ClassName getPrimitiveType()
  {
    return getType();
  }

  public Collection<String> getStubImports()
  {
    return getStubBeanInfoImports();
  }

  /**
   * Builds a new set on each call, so subclasses such as the link field can add to the result. A
   * null import name adds nothing, and collection fields also get IEntityCollection.
   */
  public Collection<String> getStubBeanInfoImports()
  {
    final Set<String> imports = new HashSet<String>();
    final String typeImportName = getType().getImportName();
    if( typeImportName != null )
    {
      imports.add( typeImportName );
    }
    if( isCollection() )
    {
      imports.add( IEntityCollection.class.getName() );
    }
    return imports;
  }

  /**
   * With varName "other" and name "Amount" this gives "other._Amount".
   */
  public String getCopyValueArgument( String varName ) { return varName + "._" + getName(); }

  /**
   * Catching Throwable also covers Errors from getTypeAsClass. In that case the getter name is
   * computed with a null type.
   */
  public String getGetterName() {
    Class typeAsClass;
    try {
      typeAsClass = getTypeAsClass();
    } catch( Throwable t ) {
      // the type may not be resolvable at generation time
      typeAsClass = null;
    }
    return ClassUtil.getGetterName( getName(), typeAsClass, true );
  }

  public String getSetterName() {
    return ClassUtil.getSetterName( getName() );
  }

  public String getRowGetterName() {
    return getGetterName();
  }

  public String getRowSetterName() {
    return getSetterName();
  }  

  /**
   * Any scriptability value other than doesNotExist counts as an existing accessor. The same rule
   * applies to isReadable for the getter.
   */
  public boolean isWritable() {
    return _fieldData.getSetterScriptability() != ScriptabilityType.doesNotExist;
  }

  public boolean isReadable() {
    return _fieldData.getGetterScriptability() != ScriptabilityType.doesNotExist;
  }

  protected abstract Class getTypeAsClass();

  /**
   * All three helpers pass the class from the matching abstract accessor to getNameNoPackage, so
   * each subclass chooses the class and these only format it.
   */
  public String getCacheType() {
    return gw.lang.reflect.ClassUtil.getNameNoPackage(getPropertyCacheClass());
  }

  public String getDynPropertyType() {
    return gw.lang.reflect.ClassUtil.getNameNoPackage(getDynPropertyClass());
  }

  public String getComponentPropertyType() {
    return gw.lang.reflect.ClassUtil.getNameNoPackage(getComponentPropertyClass());
  }

  public abstract Class getPropertyCacheClass();

  public abstract Class getDynPropertyClass();

  public abstract Class getComponentPropertyClass();

  /**
   * Array nodes are tested before column, link and typekey nodes, so a node implementing several
   * of these interfaces becomes the first match. Any other node throws IllegalStateException.
   */
  public static EntityGenField create( IFieldNode data )
  {
    if( data instanceof IArrayNode )
    {
      return new EntityGenArrayField( (IArrayNode) data );
    }
    else if( data instanceof IColumnNode )
    {
      return new EntityGenColumnField( (IColumnNode) data );
    }
    else if( data instanceof ILinkNode )
    {
      return new EntityGenLinkField( (ILinkNode) data );
    }
    else if( data instanceof ITypekeyNode )
    {
      return new EntityGenTypekeyField( (ITypekeyNode) data );
    }
    else
    {
      throw new IllegalStateException( "huh?" );
    }
  }

  public boolean isArray()
  {
    return false;
  }

  public boolean isCollection() {
    return false;
  }

  public boolean shouldGenerateArrayModificationMethods() {
    return false;
  }

  public boolean isColumn()
  {
    return false;
  }

  public boolean isFK()
  {
    return false;
  }

  public boolean isTypekey()
  {
    return false;
  }

  public String getRevisableParamName() {
    String revisableName = getRevisableName();
    if( revisableName == null ) {
      return null;
    }
    else {
      char firstChar = revisableName.charAt( 0 );
      return revisableName.replaceFirst( firstChar + "", Character.toLowerCase( firstChar ) + "" );
    }
  }

  private String getRevisableName() {
    return null;
  }

  public ClassName getRevisableType() {
    return null;
  }

  protected IFieldNode getFieldData() {
    return _fieldData;
  }
}
