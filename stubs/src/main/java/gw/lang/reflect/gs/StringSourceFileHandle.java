// Stands in for the Gosu type system's handle of a class whose text is given rather than read from
// its folder: the class's full name, its text and the file it came from.
package gw.lang.reflect.gs;

import gw.fs.IFile;
import gw.lang.parser.ISource;

public class StringSourceFileHandle implements ISourceFileHandle {
  private final String _typeName;
  private final String _source;
  private final IFile _file;

  /** Only classes are made here (ClassType.Class); nothing here reads the flag. */
  public StringSourceFileHandle(String typeName, String source, IFile file, boolean flag, ClassType classType) {
    _typeName = typeName;
    _source = source;
    _file = file;
  }

  public String getTypeName() {
    return _typeName;
  }

  @Override
  public String getFilePath() {
    return _file.toJavaFile().getAbsolutePath();
  }

  @Override
  public ISource getSource() {
    return () -> _source;
  }
}
