/*
 * Supplies parsed source records for class names by mapping each name to a .java file under a
 * development home directory and parsing it with QDoxUtil. The module directory is taken from the
 * package segment after "com.elnovio.", or from a default module for other packages.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.EntityGenSourceRecordProvider;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class QDoxParserImpl implements EntityGenSourceRecordProvider {

  private String _devHome;
  private String _defaultModule;

  /**
   * The constructor is private, so this is the only way to create an instance; it registers the
   * new provider with EntityGenDependencies.
   */
  public static void init(String devHome, String module) {
    EntityGenDependencies.addSourceRecordProvider(new QDoxParserImpl(devHome, module));
  }

  private QDoxParserImpl(String devHome, String defaultModule) {
    _devHome = devHome;
    _defaultModule = defaultModule;
  }

  /**
   * Returns null when no source file exists at the computed path; parse errors surface as
   * IOException.
   */
  public QDoxJavaSourceRecord getClass(String className) throws IOException {
    String module = getModuleForClass(className);
    File sourceFile = getSourceFileForClass(module, className);
    if(sourceFile.exists()) {
      return QDoxUtil.parseSingleFile(sourceFile);
    } else {
      return null;
    }
  }

  private File getSourceFileForClass(String module, String className) {
    // The path is devHome, a slash, then the module's relative source directory; the class name's
    // dots become slashes, e.g. "a.b.C" becomes "a/b/C.java".
    File moduleDir = new File(_devHome + "/" + FileUtil.getRelativeSrcDir(module, null));

    return new File(moduleDir, className.replace('.', '/') +".java");
  }

  /**
   * For "com.elnovio.pl.x.Y" the module is "pl", the segment right after the prefix.
   */
  private String getModuleForClass(String className) {
    if(className.startsWith("com.elnovio.")) {
      int beginIndex = "com.elnovio.".length();
      // For "com.elnovio.pl.x.Y" beginIndex is 12 and the next dot is at 14, giving "pl"; a name
      // with no dot after the prefix makes indexOf return -1 and substring throw.
      return className.substring(beginIndex, className.indexOf('.', beginIndex));
    }else {
      return _defaultModule;
    }
  }
}
