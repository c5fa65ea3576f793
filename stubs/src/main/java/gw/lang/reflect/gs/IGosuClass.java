// Stand-in for a Gosu class: a type read from a .gs (or .gsx) file in a module's source folder. Its
// header, members and doc comments are read plainly, no Gosu is compiled; a class whose file cannot
// be read that way, or that names types that do not resolve, is not valid. Gosu classes sort by name.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuClass extends IType, Comparable<IGosuClass> {
  @Override
  IGosuClassTypeInfo getTypeInfo();

  ISourceFileHandle getSourceFileHandle();

  /** The text of the class's source file. */
  String getSource();
}
