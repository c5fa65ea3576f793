// Stands in for the platform's product model runtime, which loads the product model into the
// server: it is not here, so starting it only records the mode it was started in.
package com.elnovio.pc.domain.productmodel.impl;

import com.elnovio.pc.domain.productmodel.ProductModelMode;

public class ProductModelImpl {
  private static ProductModelMode _mode;

  public static synchronized void init(ProductModelMode mode) {
    _mode = mode;
  }
}
