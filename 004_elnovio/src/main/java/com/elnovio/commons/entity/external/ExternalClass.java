/*
 * Models an ordinary class for external code generation, rendered with the "externalclass.gosu"
 * template under the "classtype" token. The constructor passes the type to the base class, whose
 * constructor calls checkType. Interfaces, entity types, typelists, query types and any type that
 * ExternalEntityUtil does not accept as a legal external type are rejected.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.util.Throw;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;

public class ExternalClass extends AbstractExternalClass {
  public static final String EXTERNAL_TYPE_CLASS_TEMPLATE = "externalclass.gosu";
  public static final String EXTERNAL_TYPE_CLASS_TOKEN = "classtype";

  public ExternalClass(IType type) {
    super(type);
  }

  @Override
  public String getTemplateName() {
    return EXTERNAL_TYPE_CLASS_TEMPLATE;
  }

  @Override
  public String getToken() {
    return EXTERNAL_TYPE_CLASS_TOKEN;
  }

  /**
   * Called from the base constructor before compile; each check builds a message only for the case
   * it rejects, and the last check inverts the ternary because there legality is the passing case.
   */
  @Override
  protected void checkType(IType type) {
    Throw.illegalArgumentUnless( type.isInterface() ?
            "Cannot create an ExternalType for an interface:"+type
            : null);
    Throw.illegalArgumentUnless(type instanceof IEntityType?
            "Entity types are not supported: "+type
            : null);
    Throw.illegalArgumentUnless(type instanceof ITypeList?
            "Typelist types are not supported: "+type
            : null);
    Throw.illegalArgumentUnless(type instanceof IQueryType?
                  "Query types are not supported: "+type
                  : null);
    Throw.illegalArgumentUnless(ExternalEntityUtil.isLegalExternalType(type)?
                null
                : "Type is not supported: "+type);
  }
}
