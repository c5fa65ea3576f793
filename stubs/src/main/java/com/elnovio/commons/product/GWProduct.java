// Stand-in for the platform's product description: the product the application runs, known by its
// code (the app.code of the application's version.properties, e.g. cc).
package com.elnovio.commons.product;

import com.elnovio.pl.system.server.Version;

public final class GWProduct {
  private final String _productCode;

  private GWProduct(String productCode) {
    _productCode = productCode;
  }

  public static GWProduct getEnabledProduct() {
    String code = Version.getAppCode();
    if (code == null) {
      throw new IllegalStateException("No product is enabled: version.properties holds no app.code");
    }
    return new GWProduct(code);
  }

  public String getProductCode() {
    return _productCode;
  }
}
