// Stand-in for the platform's server helper, kept to the product the server runs as: the application
// code of the application folder's version.properties (see com.elnovio.pl.system.server.Version).
package gw.api.system.server;

import com.elnovio.pl.system.server.Version;

public final class ServerUtil {
  private ServerUtil() {
  }

  public static Product getProduct() {
    String code = Version.getAppCode();
    if (code == null) {
      throw new IllegalStateException("No app.code in the application's version.properties");
    }
    return new Product(code);
  }

  /** The product the server runs as. */
  public static final class Product {
    private final String _productCode;

    Product(String productCode) {
      _productCode = productCode;
    }

    public String getProductCode() {
      return _productCode;
    }
  }
}
