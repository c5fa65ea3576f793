/*
 * Accepts slash-separated names in the product's webservices plugin package. It also accepts any
 * class the entity filter accepts, so entity, enumeration and fault classes count as plugin
 * classes too.
 */
package com.elnovio.tools.util.unifieddifftool;

public class SoapPluginClassFilter implements ClassFilter
{
  private String _product;
  private ClassFilter _soapEntityFilter = null;

  public SoapPluginClassFilter(String product)
  {
    _product = product;
    _soapEntityFilter = new SoapEntityClassFilter(product); // these classes should be part of the API
  }

  public boolean checkDiff(String fullClassName)
  {
    return fullClassName.startsWith("com/elnovio/"+_product+"/webservices/plugin/") ||
           _soapEntityFilter.checkDiff(fullClassName);
  }
}
