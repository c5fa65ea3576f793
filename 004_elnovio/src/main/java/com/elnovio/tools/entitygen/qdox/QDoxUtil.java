/*
 * Parses Java source files with QDox and turns type names plus array dimensions into runtime Class
 * objects. Directory scans recurse depth-first, parsing each accepted file with its own builder.
 * Class lookups handle primitive names through a fixed map and load the rest with Class.forName,
 * then wrap them in one array level per dimension.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.IJavaParameterRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;
import com.elnovio.util.FileUtil;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QDoxUtil {
  /**
   * Results appear with each directory's own files before those of its subdirectories.
   */
  public static QDoxJavaSourceRecord[] getSourceFilesWithText(File srcDir, FileFilter filter) throws IOException {
    List<QDoxJavaSourceRecord> results = new ArrayList<QDoxJavaSourceRecord>();
    scanSourceFilesWithText(srcDir, filter, results);
    return results.toArray(new QDoxJavaSourceRecord[results.size()]);
  }

  public static QDoxJavaSourceRecord parseSingleFile(File javaFile) throws IOException {
    // A fresh builder per file means each parse sees only that one source.
    JavaDocBuilder javadocBuilder = new JavaDocBuilder();
    JavaSource javaSource = javadocBuilder.addSource(javaFile);
    return new QDoxJavaSourceRecord(javaFile, javaSource);
  }

  /**
   * Class.forName cannot load primitive names, so these eight are resolved here; "void" is absent
   * and would go to forName.
   */
  private static final Map<String, Class> PRIMITIVE_MAP = new HashMap<String, Class>();

  static {
    PRIMITIVE_MAP.put("int", int.class);
    PRIMITIVE_MAP.put("short", short.class);
    PRIMITIVE_MAP.put("char", char.class);
    PRIMITIVE_MAP.put("boolean", boolean.class);
    PRIMITIVE_MAP.put("double", double.class);
    PRIMITIVE_MAP.put("float", float.class);
    PRIMITIVE_MAP.put("long", long.class);
    PRIMITIVE_MAP.put("byte", byte.class);
  }

  public static Class getClassFromQDoxParameter(IJavaParameterRecord param) {
    int dimensions = param.getType().getDimensions();
    if (param.isVarArgs()) {
      // A varargs parameter is declared without brackets, so one extra dimension is added:
      // "String... a" gives String[].
      dimensions++;
    }
    return getClassFromString(param.getType().getValue(), dimensions);
  }

  public static Class getClassFromQDoxType(IJavaTypeRecord type) {
    return getClassFromString(type.getValue(), type.getDimensions());
  }

  public static Class getClassFromQDoxType(Type type) {
    return getClassFromString(type.getValue(), type.getDimensions());
  }

  /**
   * For "int" with 2 dimensions the loop wraps int twice, returning int[][]; zero dimensions
   * returns the component unchanged.
   */
  public static Class getClassFromString(String type, int dimensions) {
    Class component = getClassFromComponentString(type);
    for (int i = 0; i < dimensions; i++) {
      component = makeArrayClass(component);
    }
    return component;
  }

  private static Class getClassFromComponentString(String type) {
    if (PRIMITIVE_MAP.containsKey(type)) {
      return PRIMITIVE_MAP.get(type);
    }

    try {
      // Needs a fully qualified binary name; an unknown class is rethrown unchecked with the cause
      // attached.
      return Class.forName(type);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static Class makeArrayClass(Class component) {
    // A zero-length array is created only to obtain its array class.
    return Array.newInstance(component, 0).getClass();
  }

  private static void scanSourceFilesWithText(File srcDir, FileFilter filter, List<QDoxJavaSourceRecord> results) throws IOException {
    File[] javaFiles = FileUtil.getFilesInDirectory(srcDir, ".java", false);
    for (File javaFile : javaFiles) {
      if (filter.accept(javaFile)) {
        results.add(parseSingleFile(javaFile));
      }
    }

    // Recursion ends at directories with no subdirectories.
    File[] subDirectories = FileUtil.getSubDirectories(srcDir);
    for (File subDirectory : subDirectories) {
      scanSourceFilesWithText(subDirectory, filter, results);
    }

  }
}
