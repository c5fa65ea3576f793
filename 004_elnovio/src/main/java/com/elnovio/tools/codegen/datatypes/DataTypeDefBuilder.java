/*
 * Collects a data type name and an ordered list of method builders through chained calls, then
 * create() turns them into a fixed DataTypeDef whose methods come from passing each builder
 * through BuilderFunction.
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
  public DataTypeDef create() {
    final String name = _name;
    // ImmutableList.copyOf runs the lazy Guava transform right away, so the returned def keeps a
    // snapshot; methods added to this builder later do not appear in it, and a null element makes
    // copyOf throw.
    final List<MethodDef> methods = ImmutableList.copyOf(Iterables.transform(_methods, new BuilderFunction<MethodDef>()));

    return new DataTypeDef() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public List<? extends MethodDef> getMethods() {
        return methods;
      }
    };
  }
}
