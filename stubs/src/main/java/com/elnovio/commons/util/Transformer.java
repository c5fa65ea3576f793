// Stands in for the platform's collection helper: turns one value into another.
package com.elnovio.commons.util;

public interface Transformer<F, T> {
  T transform(F from);
}
