/*
 * Builds an immutable DataTypeDef from a name and MethodDefBuilder entries added through its
 * chained withName and withMethod calls.
 */
package com.elnovio.tools.codegen.datatypes;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import gw.datatype.codegen.DataTypeDef;
import gw.datatype.codegen.MethodDef;

import java.util.ArrayList;
import java.util.List;

class DataTypeDefBuilder implements DefBuilder<DataTypeDef> {

  private String _name;
  private final ArrayList<MethodDefBuilder> _methods = new ArrayList<MethodDefBuilder>();

  public DataTypeDefBuilder() {
  }

  public DataTypeDefBuilder withName(String name) {
    _name = name;
    return this;
  }

  public DataTypeDefBuilder withMethod(MethodDefBuilder method) {
    _methods.add(method);
    return this;
  }

  @Override
  public DataTypeDef create()
  {
    final String name = _name;
    // Iterables.transform is lazy, and ImmutableList.copyOf forces it, so each method builder's
    // create runs here. Methods added after create do not affect the returned def.
    final List<MethodDef> methods = ImmutableList.copyOf(Iterables.transform(_methods, new BuilderFunction<MethodDefBuilder, MethodDef>()));
    // The anonymous def returns the values captured above rather than reading the builder's
    // fields.
    return new DataTypeDef()
    {
      @Override
      public String getName()
      {
        return name;
      }

      @Override
      public List<? extends MethodDef> getMethods() {
        return methods;
      }
    };
  }

}
