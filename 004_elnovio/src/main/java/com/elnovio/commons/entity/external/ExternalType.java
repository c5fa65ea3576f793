/*
 * Wraps an interface type so it can be written out through the externalinterface.gosu template
 * under the ifacetype token. checkType rejects anything that is not an interface, any entity,
 * typelist or query type, and any type ExternalEntityUtil.isLegalExternalType does not accept.
 * isGenerateThrows is true only for types assignable to InternalPlugin.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.util.Throw;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class ExternalType extends AbstractExternalType implements IExternalInterface {
  
  public static final String EXTERNAL_TYPE_INTERFACE_TEMPLATE = "externalinterface.gosu";
  public static final String EXTERNAL_TYPE_INTERFACE_TOKEN = "ifacetype";

  public ExternalType(IType type) {
    super(type);
  }


  public String getTemplateName() {
    return EXTERNAL_TYPE_INTERFACE_TEMPLATE;
  }

  public String getToken() {
    return EXTERNAL_TYPE_INTERFACE_TOKEN;
  }

  /**
   * Each check builds a message only when the type breaks that rule, and passes null otherwise.
   */
  protected void checkType(IType type) {
    Throw.illegalArgumentUnless(!type.isInterface() ? "Cannot create an ExternalType for a non-interface:"+type : null);
    Throw.illegalArgumentUnless(type instanceof IEntityType ? "Entity types are not supported: " + type: null);
    Throw.illegalArgumentUnless(type instanceof ITypeList ? "Typelist types are not supported: " + type : null);
    Throw.illegalArgumentUnless(type instanceof IQueryType ? "Query types are not supported: " + type : null);
    Throw.illegalArgumentUnless(!ExternalEntityUtil.isLegalExternalType(type) ? "Type is not supported: " + type : null);
  }


  @Override
  public boolean isGenerateThrows() {
    return TypeSystem.get(InternalPlugin.class).isAssignableFrom(getType());
  }
}
