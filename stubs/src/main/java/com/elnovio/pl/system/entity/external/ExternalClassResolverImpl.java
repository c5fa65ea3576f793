// Stand-in for the platform's naming of types in its external API: primitives, java.* types and the
// external API library's own (gw.pl.external) are used as they are; entity and typelist types, Java types of the gw.* and productmodel packages,
// Gosu classes and external types are written as external code under the product's package; other
// types (other Java packages, enhancements, XML types...) have no external form.
package com.elnovio.pl.system.entity.external;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuEnhancement;
import gw.lang.reflect.java.IJavaType;

public class ExternalClassResolverImpl implements ExternalClassResolver {
  @Override
  public ExternalClassName getExternalClassName(IType type) {
    String namespace = type.getNamespace() == null ? "" : type.getNamespace();
    if (type.isPrimitive() || type instanceof IJavaType && (namespace.startsWith("java.") || namespace.startsWith("gw.pl.external"))) {
      return ExternalClassName.SAME;
    }
    if (type instanceof IEntityType || type instanceof ITypeList || type instanceof IExternalType
        || type instanceof IGosuClass && !(type instanceof IGosuEnhancement)
        || type instanceof IJavaType && (namespace.startsWith("gw.") || namespace.equals("productmodel"))) {
      return ExternalClassName.PRODUCT;
    }
    return ExternalClassName.INVALID;
  }
}
