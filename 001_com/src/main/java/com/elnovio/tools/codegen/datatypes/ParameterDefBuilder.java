/*
 * Builds a ParameterDef holding a name and a Java class. Values are captured when create is
 * called, so later withName or withParameterType calls do not change defs already created.
 */
package com.elnovio.tools.codegen.datatypes;

import gw.datatype.codegen.ParameterDef;

class ParameterDefBuilder implements DefBuilder<ParameterDef> {

  private String _name;
  private Class<?> _parameterType;

  public ParameterDefBuilder withName(String name) {
    _name = name;
    return this;
  }

  public ParameterDefBuilder withParameterType(Class<?> parameterType) {
    _parameterType = parameterType;
    return this;
  }

  public ParameterDef create() {
    final String name = _name;
    final Class<?> parameterType = _parameterType;
    return new ParameterDef() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public Class<?> getType() {
        return parameterType;
      }
    };
  }

}
