/*
 * Identifies one configuration file by its modules directory, module name and path relative to
 * that module, plus which of four roles it plays: old or new base, old or new customer. The file
 * handle is resolved once, in the constructor. Equality and hash code depend only on that resolved
 * file, so two instances in different roles that point at the same file compare equal.
 */
package com.elnovio.tools.upgrade2.merge;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

public class ConfigFile {
  private final TDirectory _modulesDir;
  private final String _module;
  private final TPath _relPath;
  private final TFile _file;
  private final Type _type;

  public enum Type {
    NEW,
    OLD,
    NEWCUST,
    OLDCUST,
  }

  public ConfigFile(TDirectory modulesDir, String module, TPath relPath, Type type) {
    _modulesDir = modulesDir;
    _module = module;
    _relPath = relPath;
    // For example, modules directory /m, module "base" and relative path config/a.xml resolve to
    // /m/base/config/a.xml.
    _file = modulesDir.dir(module).file(relPath);
    _type = type;
  }

  public TDirectory getModulesDir() {
    return _modulesDir;
  }

  public String getModule() {
    return _module;
  }

  public TPath getRelativePath() {
    return _relPath;
  }

  public TFile getFile() {
    return _file;
  }

  public Type getType() {
    return _type;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) { return false; }
    else if (o == this) { return true; }
    else if (o instanceof ConfigFile) {
      return _file.equals(((ConfigFile) o).getFile());
    }
    throw new IllegalArgumentException("object must be a " + ConfigFile.class.getSimpleName() + " (was a " + o.getClass() + ")");
  }

  @Override
  public int hashCode() {
    return _file.hashCode();
  }

  @Override
  public String toString() {
    return "ConfigFile{" +
        "_type=" + _type +
        ", _module='" + _module + '\'' +
        ", _relPath=" + _relPath +
        '}';
  }
}
