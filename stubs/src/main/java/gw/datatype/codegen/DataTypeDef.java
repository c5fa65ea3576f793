// Stands in for the platform's description of a data type for code generation: its name and the
// factory methods to generate for it.
package gw.datatype.codegen;

import java.util.List;

public interface DataTypeDef {
  String getName();

  List<? extends MethodDef> getMethods();
}
