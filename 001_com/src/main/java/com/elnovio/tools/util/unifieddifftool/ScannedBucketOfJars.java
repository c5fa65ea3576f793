/*
 * Holds the public classes found in a set of jars and diffs two such sets. Either public
 * constructor opens each jar in turn, passes it to parseJar and then closes it. parseJar keeps
 * only .class entries that the ClassFilter accepts and that parse as public classes, filling both
 * maps keyed by class name. diffAgainst pairs classes by name with another bucket and collects the
 * results under a DiffJar, while compareTo orders buckets by their comma-joined jar paths.
 */
package com.elnovio.tools.util.unifieddifftool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

class ScannedBucketOfJars implements Diffable
{
  /**
   * Comma-separated paths of the scanned jars; within this class only compareTo reads it.
   */
  protected String _jarFiles = null;
  /**
   * Class name to ScannedPublicClass; when two jars hold the same name, the one parsed later
   * replaces the earlier one.
   */
  protected final Map _classes;
  protected final Map _classNameToContainingJar;

  /**
   * Starts with empty maps, which the public constructors then fill.
   */
  protected ScannedBucketOfJars(String jarfiles)
  {
    _jarFiles = jarfiles;
    _classes = new HashMap();
    _classNameToContainingJar = new HashMap();
  }

  public ScannedBucketOfJars(String jarfiles, ClassFilter filter) throws IOException
  {
    this(jarfiles);

    // Paths are split on commas; a path that does not exist, does not end in .jar, or is a
    // directory throws before that jar is opened.
    StringTokenizer st = new StringTokenizer(jarfiles, ",");
    while (st.hasMoreTokens())
    {
      String strJarFile = st.nextToken();
      File jarFile = new File(strJarFile);
      if (!(jarFile.exists() && jarFile.getName().endsWith(".jar")) || jarFile.isDirectory())
      {
        throw new RuntimeException(jarFile.getAbsolutePath() + " is not a valid .jar file");
      }
      JarFile jarFileObj = new JarFile(jarFile);
      String jarFilePath = jarFile.getAbsolutePath();
      try
      {
        parseJar(jarFileObj, jarFilePath, filter);
      }
      finally
      {
        jarFileObj.close();
      }
    }
  }

  /**
   * Takes File objects and builds _jarFiles from their absolute paths, e.g. jars a and b give "<a
   * path>,<b path>". A jar that cannot be opened throws RuntimeException, and a failed close is
   * ignored.
   */
  public ScannedBucketOfJars(List jarfiles, ClassFilter filter)
  {
    this("");
    for (Iterator iterator = jarfiles.iterator(); iterator.hasNext();)
    {
      File jarFile = (File) iterator.next();
      JarFile jarFileObj = null;
      try
      {
        jarFileObj = new JarFile(jarFile);
      }
      catch (IOException e)
      {
        throw new RuntimeException("Error loading " + jarFile.getAbsolutePath());
      }
      String jarFilePath = jarFile.getAbsolutePath();
      if (_jarFiles.equals(""))
      {
        _jarFiles = jarFilePath;
      }
      else
      {
        _jarFiles = _jarFiles + "," + jarFilePath;
      }
      try
      {
        parseJar(jarFileObj, jarFilePath, filter);
      }
      finally
      {
        try
        {
          jarFileObj.close();
        }
        catch (IOException e)
        {
          // the jar has already been read; nothing more to do
        }
      }
    }
  }

  private void parseJar(JarFile jarFile, String jarFilePath, ClassFilter filter)
  {
    // Process each entry (class or resource file) in the jar
    for (Enumeration enumeration = jarFile.entries(); enumeration.hasMoreElements();)
    {
      ZipEntry entry = (ZipEntry) enumeration.nextElement();
      String fullClassFileName = entry.getName();

      // process only .class files
      if (fullClassFileName.endsWith(".class"))
      {
        // Cutting at the last dot drops only the .class suffix, so the entry com/x/Foo.class gives
        // com/x/Foo for the filter.
        int lastIndex = fullClassFileName.lastIndexOf('.');
        final String fullClassName = fullClassFileName.substring(0, lastIndex);
        if (filter.checkDiff(fullClassName))
        {
          try
          {
            // BCEL parses the entry by name from the jar path rather than through the open
            // JarFile; non-public classes are parsed and then dropped.
            ClassParser parser = new ClassParser(jarFilePath, fullClassFileName);
            JavaClass javaClass = parser.parse();
            if (javaClass.isPublic())
            {
              ScannedPublicClass currentClass = new ScannedPublicClass(javaClass);
              String className = currentClass.getClassName();
              _classes.put(className, currentClass);
              _classNameToContainingJar.put(className, jarFilePath);
            }
          }
          catch (IOException e)
          {
            throw new RuntimeException("Could not parse \"" + entry.getName() + "\" in \"" + jarFilePath + "\"", e);
          }
        }
      }
    }
  }

  /**
   * Treats this bucket as the old side and otherDiffable as the new side: names found only here
   * become old entries, names found only in the other become new entries, and shared names are
   * diffed class by class. The cast fails for any other Diffable type.
   */
  public DiffHolder diffAgainst(Diffable otherDiffable)
  {
    final ScannedBucketOfJars otherScannedJar = (ScannedBucketOfJars) otherDiffable;
    final DiffJar diffJar = DiffJar.createDiffJar(this);
    // make a copy of otherPublicClasses so that it can be modified
    Map otherPublicClasses = new HashMap();
    otherPublicClasses.putAll(otherScannedJar._classes);
    List listOfDiffedPublicClasses = new ArrayList();
    for (Iterator iter = _classes.keySet().iterator(); iter.hasNext();)
    {
      String classname = (String) iter.next();
      ScannedPublicClass thisScannedPublicClass = (ScannedPublicClass) _classes.get(classname);
      ScannedPublicClass otherScannedPublicClass = (ScannedPublicClass) otherPublicClasses.remove(classname);
      if (otherScannedPublicClass == null)
      {
        // public class exists in this jar file but not other ==> it was deleted
        listOfDiffedPublicClasses.add(DiffPublicClass.createOldDiffPublicClass(thisScannedPublicClass));
      }
      else
      {
        listOfDiffedPublicClasses.add(thisScannedPublicClass.diffAgainst(otherScannedPublicClass));
      }
    }
    // any entries left in otherPublicClasses are new entries that do not exist in this jar file
    for (Iterator iter = otherPublicClasses.values().iterator(); iter.hasNext();)
    {
      ScannedPublicClass otherScannedPublicClass = (ScannedPublicClass) iter.next();
      listOfDiffedPublicClasses.add(DiffPublicClass.createNewDiffPublicClass(otherScannedPublicClass));
    }

    // Sorting before adding gives the DiffJar its children in the DiffHolder natural order rather
    // than in hash order.
    Collections.sort(listOfDiffedPublicClasses);
    for (int i = 0; i < listOfDiffedPublicClasses.size(); i++)
    {
      DiffHolder dpc = (DiffHolder) listOfDiffedPublicClasses.get(i);
      diffJar.addChildObject(dpc);
    }

    return diffJar;
  }

  /**
   * Compares the joined path strings, so the order depends on jar path text, not on jar contents.
   */
  public int compareTo(Object o)
  {
    return _jarFiles.compareTo(((ScannedBucketOfJars) o)._jarFiles);
  }
}
