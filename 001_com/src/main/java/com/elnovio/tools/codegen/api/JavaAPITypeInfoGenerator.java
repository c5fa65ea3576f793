/*
 * Generates type info metadata files for the Java sources of an app's module directories and
 * removes stale ones. generateJavaTypeInfoForApp names the module roots, and
 * generateJavaTypeInfoForModule walks each root's "src" tree through generateJavaTypeInfoForFile,
 * which hands every ".java" file to generateJavaTypeInfoIfNeeded. That method parses qualifying
 * files with QDox and has JavaAPITypeInfoGenClass write one result per class, collecting written
 * files in a shared set. Once the whole tree is written, deleteOldTypeInfoFiles removes every
 * ".gti" file in the module's resource directory that is not in that set, so the set must be
 * complete before deletion starts.
 */
package com.elnovio.tools.codegen.api;

import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.entitygen.qdox.QDoxJavaClassRecord;
import com.elnovio.tools.entitygen.qdox.QDoxJavaSourceRecord;
import com.elnovio.tools.entitygen.qdox.QDoxUtil;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans for annotations on Java classes and methods, and generates
 * the corresponding PL TypeInfo metdata classes.
 */
public class JavaAPITypeInfoGenerator
{

  private static final String GUNIT_SUFFIX = "-gunit";
  private static final String TEST_SUFFIX = "-test";

  /**
   * Carries out file removals for stale ".gti" files and is passed to each writeTypeInfo call.
   */
  private VCSHelper _vcsHelper;

  public JavaAPITypeInfoGenerator(VCSHelper vcsHelper)
  {
    _vcsHelper = vcsHelper;
  }

  /**
   * Generate java type info for the app module and its gunit and test modules.
   * For "pl" the shared platform modules are processed as well.
   */
  protected void generateJavaTypeInfoForApp(String devHome, String majorDir, String app) throws IOException
  {
    File root = new File(devHome + "/" + majorDir + "/" + app);
    generateJavaTypeInfoForModule(root, false);

    root = new File(devHome + "/" + majorDir + "/" + app + JavaAPITypeInfoGenerator.GUNIT_SUFFIX);
    generateJavaTypeInfoForModule(root, false);

    root = new File(devHome + "/" + majorDir + "/" + app + JavaAPITypeInfoGenerator.TEST_SUFFIX);
    generateJavaTypeInfoForModule(root, false);

    if ("pl".equals(app))
    {
      root = new File(devHome + "/" + majorDir + "/"+ "util");
      generateJavaTypeInfoForModule(root, false);
      
      root = new File(devHome + "/" + majorDir + "/" + "gosu-core-api");
      generateJavaTypeInfoForModule(root, false);

      root = new File(devHome + "/" + majorDir + "/" + "gosu-core");
      generateJavaTypeInfoForModule(root, false);

      root = new File(devHome + "/" + majorDir + "/" + "webservices");
      generateJavaTypeInfoForModule(root, false);

      root = new File(devHome + "/" + majorDir + "/" + "xml");
      generateJavaTypeInfoForModule(root, false);
    }

  }


  /**
   * The types set starts empty for each module, so stale-file detection is scoped to one module
   * root.
   */
  private void generateJavaTypeInfoForModule(File rootDir, boolean ignoreMethodWithNoComments) throws IOException
  {
    Set<File> types = new HashSet<File>();
    generateJavaTypeInfoForFile(rootDir, new File(rootDir, "src"), ignoreMethodWithNoComments, types);

    // Deletion runs only after the full source walk so that files written late in the walk are not
    // removed as stale.
    File resourceDir = JavaAPITypeInfoGenClass.getResourceDirectory(rootDir);
    if(resourceDir.exists()) {
      deleteOldTypeInfoFiles(resourceDir, types);
    }
  }

  /**
   * Directories are emptied first and then deleted, and File.delete fails on a directory that
   * still holds files, so only directories left empty are removed.
   */
  private void deleteOldTypeInfoFiles(File dir, Set<File> types) throws IOException
  {
    for (File file : dir.listFiles())
    {
      if (file.isDirectory())
      {
        deleteOldTypeInfoFiles(file, types);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
      }
      else
      {
        if (file.getName().endsWith(".gti"))
        {
          // Membership is tested by canonical file, so entries in types must match that form or a
          // freshly written file would be removed.
          if (!types.contains(file.getCanonicalFile()))
          {
            _vcsHelper.removeSourceFile(file);
          }
        }
      }
    }
  }

  private void generateJavaTypeInfoForFile(File root, File parent, boolean ignoreMethodWithNoComments,
                                           Set<File> types)
  {
    if (FileUtil.isFile(parent) && parent.getName().endsWith(".java"))
    {
      generateJavaTypeInfoIfNeeded(root, parent, ignoreMethodWithNoComments, types);
    }
    else
    if (parent.isDirectory())
    {
      File[] files = parent.listFiles();
      if (files != null)
      {
        // Keeps the first failure so that the remaining siblings are still processed before it is
        // rethrown.
        IllegalArgumentException iae = null;
        for (File file : files)
        {
          try
          {
            generateJavaTypeInfoForFile(root, file,ignoreMethodWithNoComments, types);
          }
          catch (IllegalArgumentException e)
          {
            if (iae == null) {
              iae = e;
            }
            // A failure in a nested directory is rethrown and caught again at each parent level,
            // so it is logged once per level.
            LoggerCategory.CONFIG.error("Error processing directory " + parent.getAbsolutePath(), e);
          }
        }
        if (iae != null) {
          throw iae;
        }
      }
    }
  }

  private void generateJavaTypeInfoIfNeeded(File rootDir, File file, boolean ignoreMethodWithNoComments, Set<File> types)
  {
    try
    {
      // Path separators become dots before the check, so "src/gw/lang/Foo.java" matches because it
      // contains ".gw.lang.". Such files are processed whether or not they carry the annotation.
      boolean bGosuApiFile = file.getAbsolutePath().replace( File.separatorChar, '.' ).toLowerCase().contains( ".gw.lang." );
      // A file qualifies when FileUtil.contains finds the PublishInGosu annotation pattern and not
      // the donotgeneratetypeinfo pattern, or when it sits under gw.lang.
      if( (FileUtil.contains(file, ".*\\@[\\w\\.]*PublishInGosu.*") &&
          !FileUtil.contains(file, ".*\\@[\\w\\.]*donotgeneratetypeinfo.*")) || bGosuApiFile )
      {
        QDoxJavaSourceRecord javaSourceRecord;
        try
        {
          javaSourceRecord = QDoxUtil.parseSingleFile(file);
        }
        catch( RuntimeException e )
        {
          if( bGosuApiFile )
          {
            // Parse failures in Gosu API files are skipped silently
            return;
          }
          // Parse failures in other files propagate; an IllegalArgumentException is collected by
          // the directory walk.
          throw e;
        }
        List<QDoxJavaClassRecord> classRecords = javaSourceRecord.getClassRecords();
        for (QDoxJavaClassRecord classRecord : classRecords)
        {
          JavaAPITypeInfoGenClass javaTypeInfoGenClass = new JavaAPITypeInfoGenClass(classRecord.getJavaClass(),
              rootDir.getName().endsWith(TEST_SUFFIX), ignoreMethodWithNoComments);
          javaTypeInfoGenClass.writeTypeInfo(_vcsHelper, rootDir, types);
        }
      }
    }
    catch (IOException e)
    {
      // Read failures are logged and the walk continues with the next file.
      LoggerCategory.CONFIG.error("Unable to read file " + file.getAbsolutePath(), e);
    }
  }

}
