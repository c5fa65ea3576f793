/*
 * Adapts any DefBuilder to a Guava Function that calls create on each input.
 */
package com.elnovio.tools.codegen.datatypes;

import com.google.common.base.Function;

class BuilderFunction<F extends DefBuilder<T>, T> implements Function<F, T> {
  @Override
  public T apply(F from) {
    return from.create();
  }
}
