// Stands in for the platform's description of a generated factory method of a data type.
package gw.datatype.codegen;

import java.util.List;

public interface MethodDef {
  String getName();

  List<? extends ParameterDef> getParameters();
}
