// Stands in for the platform's modes of the product model runtime; the external API's type graph
// starts it in studio mode.
package com.elnovio.pc.domain.productmodel;

public enum ProductModelMode {
  STUDIO
}
