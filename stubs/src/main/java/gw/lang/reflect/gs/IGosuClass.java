// Stand-in for a Gosu class: a type read from a .gs (or .gsx) file in a module's source folder. Its
// header, members and doc comments are read plainly, no Gosu is compiled; a class whose file cannot
// be read that way, or that names types that do not resolve, is not valid. Gosu classes sort by name.
package gw.lang.reflect.gs;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IFileBasedType;
import gw.lang.reflect.IType;

public interface IGosuClass extends IType, IFileBasedType, Comparable<IGosuClass> {
  @Override
  IGosuClassTypeInfo getTypeInfo();

  ISourceFileHandle getSourceFileHandle();

  /** The text of the class's source file. */
  String getSource();

  /**
   * Whether the class's bodies are parsed too, into a parse tree of statements and expressions
   * (gw.internal.gosu.parser.IGosuClassInternal.getParseInfo); their errors then make it invalid.
   */
  void setCreateEditorParser(boolean createEditorParser);

  /** The errors that make the class invalid, or null when it is valid. */
  ParseResultsException getParseResultsException();
}
