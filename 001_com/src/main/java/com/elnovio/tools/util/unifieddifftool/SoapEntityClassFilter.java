/*
 * Accepts slash-separated class names in the product's entity, enumeration and fault webservices
 * packages, or in the shared pl ones. With product "x", "com/elnovio/x/webservices/entity/A"
 * passes, but dotted names never match.
 */
package com.elnovio.tools.util.unifieddifftool;

public class SoapEntityClassFilter implements ClassFilter
{
  private String _product;

  public SoapEntityClassFilter(String product)
  {
    _product = product;
  }

  public boolean checkDiff(String fullClassName)
  {
    return fullClassName.startsWith("com/elnovio/"+_product+"/webservices/entity/") ||
           fullClassName.startsWith("com/elnovio/"+_product+"/webservices/enumeration/") ||
           fullClassName.startsWith("com/elnovio/"+_product+"/webservices/fault/") ||
           fullClassName.startsWith("com/elnovio/pl/webservices/entity/") ||
           fullClassName.startsWith("com/elnovio/pl/webservices/enumeration/") ||
           fullClassName.startsWith("com/elnovio/pl/webservices/fault/");
  }
}
