/*
 * Parses Java source files with QDox and turns type names from the records into runtime Class
 * objects. getSourceFilesWithText walks a directory tree, parsing each .java file the filter
 * accepts through parseSingleFile; the getClassFrom methods map a type's value and array
 * dimensions to a Class, checking a primitive-name table before Class.forName.
 */
package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.IJavaParameterRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.JavaSource;
import com.thoughtworks.qdox.model.Type;

import gw.pl.util.FileUtil;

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
   * Returns all QDox JavaSource objects where the source matches the FileFilter and the search is applied recursively
   * to all subdirectories.
   */
  public static QDoxJavaSourceRecord[] getSourceFilesWithText(File srcDir, FileFilter filter) throws IOException
  {
    List<QDoxJavaSourceRecord> results = new ArrayList<QDoxJavaSourceRecord>();
    // Results gather depth first: a directory's own files come before those of its subdirectories.
    scanSourceFilesWithText(srcDir, filter, results);
    return results.toArray(new QDoxJavaSourceRecord[results.size()]);
  }


  public static QDoxJavaSourceRecord parseSingleFile(File javaFile) throws IOException {
    // A new builder per file keeps each parse separate; its class library gets this class's loader
    // so QDox can look types up among loadable classes.
    JavaDocBuilder javadocBuilder = new JavaDocBuilder();
    javadocBuilder.getClassLibrary().addClassLoader(QDoxUtil.class.getClassLoader());

    JavaSource javaSource = javadocBuilder.addSource(javaFile);

    return new QDoxJavaSourceRecord(javaFile, javaSource);
  }


  /**
   * Class.forName does not accept primitive names such as int, so these eight are resolved from
   * this table instead.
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
      // A varargs parameter is one array level deeper than its declared type: String... with 0
      // dimensions yields String[].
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

  public static Class getClassFromString(String type, int dimensions) {
    Class component = getClassFromComponentString(type);
    // Each pass wraps one array level: ("int", 2) gives int, then int[], then int[][]; 0
    // dimensions returns the component itself.
    for (int i = 0; i < dimensions; i++) {
      component = makeArrayClass(component);
    }
    return component;
  }

  private static Class getClassFromComponentString(String type) {
    if (PRIMITIVE_MAP.containsKey(type)) {
      return PRIMITIVE_MAP.get(type);
    } else {
      try {
        // Class.forName needs a name it can load, such as java.lang.String; any failure is
        // rethrown unchecked as RuntimeException.
        return Class.forName(type);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  public static Class makeArrayClass(Class component) {
    // A zero-length array is created only to obtain its runtime array class.
    return Array.newInstance(component, 0).getClass();
  }

  private static void scanSourceFilesWithText(File srcDir, FileFilter filter, List<QDoxJavaSourceRecord> results) throws IOException
  {
    File[] javaFiles = FileUtil.getFilesInDirectory(srcDir, ".java", false);
    for (File javaFile : javaFiles) {
      if(filter.accept(javaFile)) {
        results.add(parseSingleFile(javaFile));
      }
    }

    // Scan subdirectories
    File[] subDirectories = FileUtil.getSubDirectories(srcDir);
    for (File subDirectory : subDirectories) {
      scanSourceFilesWithText(subDirectory, filter, results);
    }
  }
}
