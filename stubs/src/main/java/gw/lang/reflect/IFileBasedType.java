// Stand-in for the Gosu type system's type read from source files.
package gw.lang.reflect;

import gw.fs.IFile;

public interface IFileBasedType extends IType {
  IFile[] getSourceFiles();
}
