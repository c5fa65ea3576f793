// Stands in for the platform's holder of the product model's type loader services: the loader of
// its nodes (see ProductModelNodeLoader).
package com.elnovio.pc.system.dependency;

import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelNodeLoader;

public class PCTypeloaderDependencies {
  private static final ProductModelNodeLoader NODE_LOADER = new ProductModelNodeLoader();

  public static ProductModelNodeLoader getProductModelNodeLoader() {
    return NODE_LOADER;
  }
}
