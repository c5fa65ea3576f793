package com.elnovio.commons.entity.external;

import gw.lang.reflect.IType;

/**
 * A type as it appears in generated code; getName and getRawName give its printed forms.
 */
public interface IExternalTypeRef {
  /**
   * Returns the name of the type that represents this IExternalTypeRef.
   */
  public String getName();

  /**
   * Returns the fully qualified name of the type.
   */
  public String getRawName();

  /**
   * Indicates if the type represents a primitive java type.
   */
  public boolean isPrimitive();

  /**
   * Returns the IType that corresponds to this IExternalTypeRef.
   */
  public IType getType();
}
