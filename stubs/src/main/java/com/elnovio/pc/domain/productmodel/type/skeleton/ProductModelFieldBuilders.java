// Stands in for the platform's maker of the field descriptions of one kind of product model object.
package com.elnovio.pc.domain.productmodel.type.skeleton;

import gw.api.productmodel.ProductModelField;

public class ProductModelFieldBuilders<O> {
  public ProductModelFieldBuilders(Class<O> objectType) {
  }

  public <V> FieldBuilder<V, O> fieldBuilder(String name, Class<V> valueType) {
    return new FieldBuilder<>(name, valueType);
  }

  public static class FieldBuilder<V, O> {
    private final String _name;
    private final Class<V> _valueType;

    FieldBuilder(String name, Class<V> valueType) {
      _name = name;
      _valueType = valueType;
    }

    /** The field's place among its object's fields, which only the platform's editor uses. */
    public FieldBuilder<V, O> withPriority(int priority) {
      return this;
    }

    public ProductModelField<V, O> build() {
      return new ProductModelField<>(_name, _valueType);
    }
  }
}
