/*
 * Describes an ordinary class for generation: it names the template and token used for it and
 * rejects types that are handled elsewhere or are not supported.
 */
package com.elnovio.commons.entity.external;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.pl.util.Throw;

/**
 * Represents an ordinary class
 */
public class ExternalClass extends AbstractExternalClass
{
  public static final String EXTERNAL_TYPE_CLASS_TEMPLATE = "externalclass.gosu";
  public static final String EXTERNAL_TYPE_CLASS_TOKEN    = "classtype";



  public ExternalClass(IType type)
  {
    super(type);
  }


  public String getTemplateName()
  {
    return EXTERNAL_TYPE_CLASS_TEMPLATE;
  }

  public String getToken()
  {
    return EXTERNAL_TYPE_CLASS_TOKEN;
  }


  protected void checkType(IType type)
  {
    // Each check yields a message only when the type must be rejected: interfaces, entities,
    // typelists, query types, or anything ExternalEntityUtil does not accept.
    Throw.illegalArgumentUnless(type.isInterface() ? "Cannot create an ExternalType for an interface:" + type : null);
    Throw.illegalArgumentUnless(type instanceof IEntityType ? "Entity types are not supported: " + type : null);
    Throw.illegalArgumentUnless(type instanceof ITypeList ? "Typelist types are not supported: " + type : null);
    Throw.illegalArgumentUnless(isQueryType(type) ? "Query types are not supported: " + type : null);
    Throw.illegalArgumentUnless(ExternalEntityUtil.isLegalExternalType(type) ? null : "Type is not supported: " + type);
  }

}
