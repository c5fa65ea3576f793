// Stands in for the platform's description of a parameter of a generated factory method.
package gw.datatype.codegen;

public interface ParameterDef {
  String getName();

  Class<?> getType();
}
