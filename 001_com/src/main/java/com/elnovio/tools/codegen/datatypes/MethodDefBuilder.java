/*
 * Builds an immutable MethodDef from a name and ParameterDefBuilder entries added in call order.
 * The parameter order is kept in the produced list.
 */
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

  public MethodDef create() {
    final String name = _name;
    // copyOf forces the lazy transform, so each parameter builder's create runs now and later
    // additions do not change this def. Each create call produces fresh parameter defs.
    final List<ParameterDef> parameters = ImmutableList.copyOf(
            Iterables.transform(_parameters, new BuilderFunction<ParameterDefBuilder, ParameterDef>()));
    return new MethodDef() {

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
