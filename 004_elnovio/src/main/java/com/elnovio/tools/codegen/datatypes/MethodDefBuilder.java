package com.elnovio.tools.codegen.datatypes;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import gw.datatype.codegen.MethodDef;
import gw.datatype.codegen.ParameterDef;

import java.util.ArrayList;
import java.util.List;

class MethodDefBuilder implements DefBuilder<MethodDef> {

  private String _name;
  private final ArrayList<ParameterDefBuilder> _parameters = new ArrayList<ParameterDefBuilder>();

  public MethodDefBuilder() {
  }

  public MethodDefBuilder withName(String name) {
    _name = name;
    return this;
  }

  public MethodDefBuilder withParameter(ParameterDefBuilder parameter) {
    _parameters.add(parameter);
    return this;
  }

  @Override
  public MethodDef create() {
    // Copied into locals so the returned def keeps the values from this call even if withName or
    // withParameter is called on the builder afterwards.
    final String name = _name;
    final List<ParameterDef> parameters = ImmutableList.copyOf(Iterables.transform(_parameters, new BuilderFunction<ParameterDef>()));

    return new MethodDef() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public List<? extends ParameterDef> getParameters() {
        return parameters;
      }
    };
  }
}
