/*
 * Stands in for the implicit public no-argument constructor of a class: it reports the given class
 * name, no parameters, no exceptions, no type variables, and empty description and deprecation
 * text.
 */
package com.elnovio.commons.entity.external;

import java.util.Collections;
import java.util.List;

/**
 * Default constructor when no constructor is defined
 */
public class DefaultExternalConstructor
    implements IExternalConstructor
{

  private String _name;

  public DefaultExternalConstructor(String name)
  {
    _name = name;
  }

  public String getName() { return _name; }

  public boolean isGeneric() {
      return false;
  }

  public String getGenericTypeVariables() {
      return null;
  }

  public List<IExternalParam> getParameters()
  {
    // Collections.EMPTY_LIST is shared and immutable, so callers must not add to these lists.
    return Collections.EMPTY_LIST;
  }

  public List<ExternalMethodException> getCheckedExceptions()
  {
    return Collections.EMPTY_LIST;
  }

  public List<ExternalMethodException> getUncheckedExceptions()
  {
    return Collections.EMPTY_LIST;
  }

  public List<ExternalMethodException> getExceptions()
  {
    return Collections.EMPTY_LIST;
  }

  public String getDescription()
  {
    return "";
  }

  public boolean isDeprecated()
  {
    return false;
  }

  public String getDeprecatedText()
  {
    return "";
  }


}
