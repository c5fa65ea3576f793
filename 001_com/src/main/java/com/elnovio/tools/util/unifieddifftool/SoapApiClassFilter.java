package com.elnovio.tools.util.unifieddifftool;

public class SoapApiClassFilter implements ClassFilter
{
  private String _product;
  private ClassFilter _soapEntityFilter = null;

  public SoapApiClassFilter(String product)
  {
    _product = product;
    _soapEntityFilter = new SoapEntityClassFilter(product); // these classes should be part of the API
  }

  public boolean checkDiff(String fullClassName)
  {
    // Expects slash-separated names, as SoapPluginClassFilter does. It also accepts anything the
    // entity filter accepts.
    return fullClassName.startsWith("com/elnovio/"+_product+"/webservices/api/") ||
           _soapEntityFilter.checkDiff(fullClassName);
  }
}
