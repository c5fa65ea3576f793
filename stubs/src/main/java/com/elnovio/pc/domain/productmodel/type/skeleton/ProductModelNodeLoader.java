// Stands in for the platform's loader of the product model's nodes, which the product model runtime
// fills as the server loads the product model. That runtime and its type loader (the
// productmodel.<code> types) are not here, so there are no top-level nodes and the external API's
// type graph adds no product model types.
package com.elnovio.pc.domain.productmodel.type.skeleton;

import java.util.Collections;
import java.util.List;

public class ProductModelNodeLoader {
  public List<ProductModelNode> getTopLevelNodes() {
    return Collections.emptyList();
  }
}
