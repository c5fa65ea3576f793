/*
 * Wraps a Gosu interface type so a Java interface can be generated from it with the
 * externalinterface.gosu template under the ifacetype token. checkType limits which types qualify.
 * isGenerateThrows tells the generator whether the interface is assignable to InternalPlugin.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.Throw;

/**
 * Used to generate a Java interface from an IType.
 */
public class ExternalType extends AbstractExternalType implements IExternalInterface {
  public static final String EXTERNAL_TYPE_INTERFACE_TEMPLATE = "externalinterface.gosu";
  public static final String EXTERNAL_TYPE_INTERFACE_TOKEN = "ifacetype";

  public ExternalType(IType type) {
    super(type);
  }

  @Override
  public String getTemplateName() {
    return EXTERNAL_TYPE_INTERFACE_TEMPLATE;
  }

  @Override
  public String getToken() {
    return EXTERNAL_TYPE_INTERFACE_TOKEN;
  }

  @Override
  protected void checkType(IType type) {
    // Each check passes null when its condition holds and a message when it does not. The checks
    // run in this order, so the first failing one decides the message. For example, an entity type
    // that is also not an interface reports the non-interface message, not the entity one.
    Throw.illegalArgumentUnless(type.isInterface() ? null : "Cannot create an ExternalType for a non-interface:" + type);
    Throw.illegalArgumentUnless(!(type instanceof IEntityType) ? null : "Entity types are not supported: " + type);
    Throw.illegalArgumentUnless(!(type instanceof ITypeList) ? null : "Typelist types are not supported: " + type);
    Throw.illegalArgumentUnless(!isQueryType(type) ? null : "Query types are not supported: " + type);
    Throw.illegalArgumentUnless(ExternalEntityUtil.isLegalExternalType(type) ? null : "Type is not supported: " + type);
  }

  @Override
  public boolean isGenerateThrows() {
    // True when the wrapped interface can be assigned to InternalPlugin, either nominally or
    // structurally. Interfaces that are unrelated to InternalPlugin return false.
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(InternalPlugin.class), getType());
  }

}
