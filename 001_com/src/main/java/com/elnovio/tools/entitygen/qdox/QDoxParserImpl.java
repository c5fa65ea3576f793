package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.EntityGenSourceRecordProvider;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Locates a class's .java file under the dev home by module, then parses it with QDox.
 */
public class QDoxParserImpl implements EntityGenSourceRecordProvider {
  private String _devHome;
  private String _defaultModule;


  /**
   * Registers a new provider on every call, and duplicates are not filtered.
   */
  public static void init(String devHome, String module) {
    EntityGenDependencies.addSourceRecordProvider(new QDoxParserImpl(devHome, module));
  }

  private QDoxParserImpl(String devHome, String defaultModule) {
    _devHome = devHome;
    _defaultModule = defaultModule;
  }

  public QDoxJavaSourceRecord getClass(String className) throws IOException {
    //1.  Figure out which module we're looking at
    String module = getModuleForClass(className);
    //2.  Locate the file
    File sourceFile = getSourceFileForClass(module, className);

    if (sourceFile.exists()) {
      return QDoxUtil.parseSingleFile(sourceFile);
    }

    return null;
  }

  private File getSourceFileForClass(String module, String className) {
    File moduleDir = new File(_devHome + "/" + FileUtil.getRelativeSrcDir(module, null));
    // For example, "a.b.Foo" maps to a/b/Foo.java inside the module's source dir.
    return new File(moduleDir, className.replace('.', '/') + ".java");
  }

  private String getModuleForClass(String className) {
    // The module is the segment right after "com.elnovio.", so "com.elnovio.pl.Foo" gives
    // "pl". A name with no further dot makes substring throw StringIndexOutOfBoundsException.
    if (className.startsWith("com.elnovio.")) {
      int beginIndex = "com.elnovio.".length();
      return className.substring(beginIndex, className.indexOf('.', beginIndex));
    } else {
      return _defaultModule;
    }
  }
}
