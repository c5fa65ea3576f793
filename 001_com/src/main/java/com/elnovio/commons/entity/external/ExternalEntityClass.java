/*
 * Describes an entity type for generation. It uses the entity template, accepts only entity types
 * and generates no constructors. It also leaves Serializable out of the interfaces and drops addTo
 * and removeFrom methods whose array property has a setter scriptability of doesNotExist.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.ScriptabilityType;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.Throw;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles entity classes
 */
public class ExternalEntityClass extends ExternalClass
{
  public static final String ENTITY_TEMPLATE_NAME = "externalentity.gosu";
  private static final String ENTITY_TOKEN = "entitytype";

  private static final String ARRAY_ADDER_METHOD_PREFIX = "addTo";
  private static final String ARRAY_REMOVER_METHOD_PREFIX = "removeFrom";

  public ExternalEntityClass(IEntityType type)
  {
    super(type);
  }

  public String getTemplateName()
  {
    return ENTITY_TEMPLATE_NAME;
  }

  public String getToken()
  {
    return ENTITY_TOKEN;
  }

  public Set<IType> getInterfaceTypes()
  {
    // Copies the inherited set so removing Serializable does not alter what the superclass
    // returns.
    Set<IType> ifaces = new HashSet<IType>(super.getInterfaceTypes());
    ifaces.remove(TypeSystem.get(Serializable.class));
    return ifaces;
  }

  protected void checkType(IType type)
  {
    Throw.illegalArgumentUnless(type instanceof IEntityType ?
      null :
      "Attempted to create an ExternalEntityClass with a non-entity type: " + type);
  }


  protected void compileConstructors()
  {
    // Don't include a constructor for entities
  }

  protected IEntityType getType()
  {
    // The cast relies on the constructor taking an IEntityType and checkType rejecting any other
    // type.
    return (IEntityType)super.getType();
  }

  protected boolean shouldIncludeMethod(IMethodInfo method)
  {
    return super.shouldIncludeMethod(method) && !isDoesNotExistArrayMutator(method);
  }

  private boolean isDoesNotExistArrayMutator(IMethodInfo method)
  {
    // For a method addToLines, the property looked up is Lines; the method is dropped only if
    // Lines is an array property whose setter scriptability is doesNotExist.
    IArrayPropertyInfo array = getArrayPropertyFromMutator(method);
    return array != null &&
           ((IArrayPropInfoInternal) array).getSetterScriptability() == ScriptabilityType.doesNotExist;
  }

  private IArrayPropertyInfo getArrayPropertyFromMutator(IMethodInfo method)
  {
    IQueryablePropertyInfo entityProperty;

    // The addTo prefix is tested first; a name with neither prefix is not treated as a mutator.
    if (method.getDisplayName().startsWith(ARRAY_ADDER_METHOD_PREFIX))
    {
      entityProperty = getType().getTypeInfo_Entity().getProperty(method.getDisplayName()
                                                                                .substring(ARRAY_ADDER_METHOD_PREFIX.length()));
    }
    else if (method.getDisplayName().startsWith(ARRAY_REMOVER_METHOD_PREFIX))
    {
      entityProperty = getType().getTypeInfo_Entity().getProperty(method.getDisplayName()
                                                                                .substring(ARRAY_REMOVER_METHOD_PREFIX.length()));
    }
    else
    {
      entityProperty = null;
    }

    // A missing or non-array property yields null, so the method is kept.
    return entityProperty instanceof IArrayPropertyInfo ?
           (IArrayPropertyInfo) entityProperty :
           null;
  }
}
