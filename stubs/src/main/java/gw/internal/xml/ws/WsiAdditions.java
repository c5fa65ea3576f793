// Stands in for the platform's additions to its WS-I layer, kept to the product code in web service
// addresses: "${productCode}" in a URL stands for the code of the product the server runs as.
package gw.internal.xml.ws;

import gw.api.system.server.ServerUtil;

public final class WsiAdditions {
  public static final String PRODUCT_CODE = "${productCode}";
  private static final WsiAdditions INSTANCE = new WsiAdditions();

  private WsiAdditions() {
  }

  public static WsiAdditions getInstance() {
    return INSTANCE;
  }

  /** The URL with the product code put in, or null when the URL does not name it. */
  public String substituteProductCode(String url) {
    if (!url.contains(PRODUCT_CODE)) {
      return null;
    }
    return url.replace(PRODUCT_CODE, ServerUtil.getProduct().getProductCode());
  }
}
