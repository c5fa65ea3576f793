// Stand-in for the handle of a Gosu class's source file: its path and its text.
package gw.lang.reflect.gs;

import gw.lang.parser.ISource;

public interface ISourceFileHandle {
  /** The absolute path of the file. */
  String getFilePath();

  ISource getSource();
}
