/*
 * Drives type-info generation over the module directories of one app. generateJavaTypeInfoForApp
 * chooses module roots, and each root's src tree is walked recursively. Every .java file marked
 * PublishInGosu is parsed with QDox, and each of its classes is passed to JavaAPITypeInfoGenClass.
 * The set of entity and aspect Java class names from metadata is built once per app and decides
 * which classes count as DM classes. Unreadable files are logged and skipped, while
 * missing-javadoc errors are collected per directory and rethrown.
 */
package com.elnovio.tools.codegen.api;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.AspectNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.tools.entitygen.ClassGenerator;
import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.qdox.QDoxJavaClassRecord;
import com.elnovio.tools.entitygen.qdox.QDoxUtil;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JavaAPITypeInfoGenerator
{
  private static final String GUNIT_SUFFIX = "-gunit";
  private static final String TEST_SUFFIX = "-test";

    /**
     * Module roots are devHome/majorDir/app and its -gunit and -test siblings. For app pl, the
     * util, util-gunit, gosu-core-api and gosu-core modules follow. Every call passes false, so no
     * undocumented method is filtered out early.
     */
    protected void generateJavaTypeInfoForApp(String devHome, String majorDir, String app)
    {
      ClassGenerator classGen = EntityGenDependencies.getClassGenerator();
      // Computed once and shared by all module roots of the app.
      Set<String> dmNames = getDMInterfaceNames();
      File moduleRoot = new File(devHome + "/" + majorDir + "/" + app);
      generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);
      moduleRoot = new File(devHome + "/" + majorDir + "/" + app + GUNIT_SUFFIX);
      generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);
      moduleRoot = new File(devHome + "/" + majorDir + "/" + app + TEST_SUFFIX);
      generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);

    if ("pl".equals(app))
    {
      moduleRoot = new File(devHome + "/" + majorDir + "/util");
      generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);

      moduleRoot = new File(devHome + "/" + majorDir + "/util" + GUNIT_SUFFIX);
      generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);

        moduleRoot = new File(devHome + "/" + majorDir + "/gosu-core-api");
        generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);

        moduleRoot = new File(devHome + "/" + majorDir + "/gosu-core");
        generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);
        if (moduleRoot.exists())
        {
          generateJavaTypeInfoForModule(moduleRoot, classGen, dmNames, false);
        }
      }
    }

  private void generateJavaTypeInfoForModule(File moduleRoot, ClassGenerator classGen, Set<String> dmNames, boolean ignoreMethodWithNoComments)
  {
    generateJavaTypeInfoForFile(moduleRoot, new File(moduleRoot, JavaAPITypeInfoGenClass.SRC_DIR), classGen, dmNames, ignoreMethodWithNoComments);
  }

  /**
   * Recurses through directories and handles only names ending in .java; other paths are ignored.
   */
  private void generateJavaTypeInfoForFile(File moduleRoot, File file, ClassGenerator classGen, Set<String> dmNames, boolean ignoreMethodWithNoComments)
  {
    if (FileUtil.isFile(file) && file.getName().endsWith(".java"))
    {
      generateJavaTypeInfoIfNeeded(moduleRoot, file, classGen, ignoreMethodWithNoComments, dmNames);
    }
    else if (file.isDirectory())
    {
      File[] files = file.listFiles();
      if (files != null)
      {
        // Only the first IllegalArgumentException is kept, and it is rethrown after all siblings
        // are processed, so one undocumented class does not stop the rest of the directory. Each
        // failure is logged, and a rethrown one is logged again by every enclosing directory.
        IllegalArgumentException firstIAE = null;
        for (File childFile : files)
        {
          try
          {
            generateJavaTypeInfoForFile(moduleRoot, childFile, classGen, dmNames, ignoreMethodWithNoComments);
          }
          catch (IllegalArgumentException e)
          {
            if (firstIAE == null)
            {
              firstIAE = e;
            }
            LoggerCategory.CONFIG.error("Error processing directory " + file.getAbsolutePath(), e);
          }
        }
        if (firstIAE != null)
        {
          throw firstIAE;
        }
      }
    }
  }

  private void generateJavaTypeInfoIfNeeded(File moduleRoot, File file, ClassGenerator classGen, boolean ignoreMethodWithNoComments, Set<String> dmNames)
  {
    try
    {
      // Skips the file unless FileUtil.contains matches an @...PublishInGosu annotation, with or
      // without a package prefix. The file is also skipped when an @...donotgeneratetypeinfo
      // marker matches.
      if (!FileUtil.contains(file, ".*\\@[\\w\\.]*PublishInGosu.*") || FileUtil.contains(file, ".*\\@[\\w\\.]*donotgeneratetypeinfo.*"))
      {
        return;
      }
      List<QDoxJavaClassRecord> classes = QDoxUtil.parseSingleFile(file).getClassRecords();
      for (QDoxJavaClassRecord javaClass : classes)
      {

        // Test modules are recognised only by the -test suffix of the module root name, so -gunit
        // modules still require javadoc.
        JavaAPITypeInfoGenClass typeInfoGen = new JavaAPITypeInfoGenClass(javaClass.getJavaClass(), moduleRoot.getName().endsWith(TEST_SUFFIX), ignoreMethodWithNoComments);
        typeInfoGen.writeTypeInfo(classGen, dmNames.contains(javaClass.getFullyQualifiedName()), moduleRoot);
      }
    }
    catch (IOException e)
    {
      // A read failure is logged and the file is skipped; processing continues with the next file.
      LoggerCategory.CONFIG.error("Unable to read file " + file.getAbsolutePath(), e);
    }
  }

  /**
   * Collects the Java class names of every metadata entity that has one, together with its
   * aspects' names. Aspects of entities without a Java class name are not added.
   */
  private static Set<String> getDMInterfaceNames()
  {
    Set<String> interfaceSet = new HashSet<String>();
    for (String entityName : MetadataLoader.getInstance().getEntityNames())
    {
      EntityNodeBase objectData = MetadataLoader.getInstance().getEntity(entityName);
      String javaClassName = objectData.getJavaClassName();
      if (javaClassName != null)
      {
        interfaceSet.add(javaClassName);

        for (AspectNode aspect : objectData.getAspects())
        {
          interfaceSet.add(aspect.getJavaClassName());
        }
      }
    }
    return interfaceSet;
  }
}
