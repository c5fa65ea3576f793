// Stands in for the platform's node of the loaded product model: the name of the Gosu type it
// backs (productmodel.<code>).
package com.elnovio.pc.domain.productmodel.type.skeleton;

public interface ProductModelNode {
  String getProductModelTypeName();
}
