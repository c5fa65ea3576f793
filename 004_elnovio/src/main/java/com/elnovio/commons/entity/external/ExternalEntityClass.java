package com.elnovio.commons.entity.external;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.util.Throw;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * External entity class template.
 */
public class ExternalEntityClass extends ExternalClass {

  /**
   * The name of the template file.
   */
  public static final String ENTITY_TEMPLATE_NAME = "externalentity.gosu";

  /** The token used in the template for the type symbol. */
  private static final String ENTITY_TOKEN = "entitytype";

  /**
   * Creates an external entity class template.
   *
   * @param type the entity type.
   */
  public ExternalEntityClass(IEntityType type) {
    super(type);
  }

  /**
   * Returns the template name.
   *
   * @return the template name.
   */
  @Override
  public String getTemplateName() {
    return ENTITY_TEMPLATE_NAME;
  }

  /**
   * Returns the token string for the type symbol.
   *
   * @return the token string for the type symbol.
   */
  @Override
  public String getToken() {
    return ENTITY_TOKEN;
  }

  /**
   * {@inheritDoc}
   *
   * For entities, don't implement Serializable in the external entity API.
   */
  @Override
  public Set<IType> getInterfaceTypes() {
    // The inherited set is copied so that removing Serializable leaves the superclass's result
    // untouched. External entity types never list Serializable.
    Set<IType> ifaces = new HashSet<IType>(super.getInterfaceTypes());
    ifaces.remove(TypeSystem.get(Serializable.class));
    return ifaces;
  }

  /** {@inheritDoc} */
  @Override
  protected void checkType(IType type) {
    // The message is null only for entity types. Any other type, null included, gets a message and
    // is rejected through Throw.
    String errMsg =
        (type instanceof IEntityType
            ? null
            : "Attempted to create an ExternalEntityClass with a non-entity type: " + type);
    Throw.illegalArgumentUnless(errMsg);
  }

  /**
   * {@inheritDoc}
   *
   * Entity classes don't define any constructors of their own.
   */
  @Override
  protected void compileConstructors() {
  }

  /** {@inheritDoc} */
  @Override
  protected void compileMethods() {
    // Inherited and declared methods are compiled first, and the array modification methods are
    // added after them.
    super.compileMethods();
    boolean allCollectionsAsArray = ExternalGenerator.shouldExportCollectionAsArray();
    // Adding the array modification methods for collection-backed array properties
    for (IPropertyInfo property : getDeclaredProperties(getType())) {
      // The isArray test must stay ahead of the casts. Because && short-circuits, a non-array
      // property is never cast to IArrayPropInfoInternal. Properties flagged for deprecated
      // modification methods are skipped. The rest qualify through either the global
      // export-as-array setting or their own flag.
      if (property instanceof IEntityPropertyInfo && ((IEntityPropertyInfo) property).isArray() &&
          !((IArrayPropInfoInternal) property).isAddDeprecatedModificationMethods() &&
          (allCollectionsAsArray || ((IArrayPropInfoInternal) property).isExposeExternallyAsArray())) {
        IArrayPropInfoInternal arrayProp = ((IEntityPropertyInfo) property).asArray();
        if (arrayProp.isCollection()) {
          // Only collection-backed arrays get methods. There is one method for each flag value, so
          // each qualifying property gains exactly two.
          addMethod(new ArrayModExternalMethod(arrayProp.getName(), arrayProp.getComponentEntityType(), true));
          addMethod(new ArrayModExternalMethod(arrayProp.getName(), arrayProp.getComponentEntityType(), false));
        }
      }
    }
  }
}
