/*
 * Writes an IntelliJ IDEA module file named after the localized module into that module's
 * directory under the application module root. The content is a fixed template; nothing in it is
 * substituted by this code. The module directory must already exist, as after ExtractModule, and a
 * create step is recorded only when the write succeeds.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class GenerateIDEAIml extends AbstractStep {
  /**
   * Declares config, generated and gsrc as source folders and gtest as a test folder, sends output
   * to target and excludes target. It also adds gsrc.internal.jar from lib, two directories above
   * the module, as a module library. $MODULE_DIR$ is an IDEA macro that the IDE expands, not this
   * code.
   */
  private static String IML_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
          "<module org.jetbrains.idea.maven.project.MavenProjectsManager.isMavenModule=\"false\" type=\"JAVA_MODULE\" version=\"4\">\n" +
          "  <component name=\"NewModuleRootManager\" inherit-compiler-output=\"false\">\n" +
          "    <output url=\"file://$MODULE_DIR$/target/classes\" />\n" +
          "    <output-test url=\"file://$MODULE_DIR$/target/test-classes\" />\n" +
          "    <content url=\"file://$MODULE_DIR$\">\n" +
          "      <sourceFolder url=\"file://$MODULE_DIR$/config\" isTestSource=\"false\" />\n" +
          "      <sourceFolder url=\"file://$MODULE_DIR$/generated\" isTestSource=\"false\" />\n" +
          "      <sourceFolder url=\"file://$MODULE_DIR$/gsrc\" isTestSource=\"false\" />\n" +
          "      <sourceFolder url=\"file://$MODULE_DIR$/gtest\" isTestSource=\"true\" />\n" +
          "      <excludeFolder url=\"file://$MODULE_DIR$/target\" />\n" +
          "    </content>\n" +
          "    <orderEntry type=\"inheritedJdk\" />\n" +
          "    <orderEntry type=\"sourceFolder\" forTests=\"false\" />\n" +
          "    <orderEntry type=\"module-library\">\n" +
          "      <library>\n" +
          "        <CLASSES>\n" +
          "          <root url=\"jar://$MODULE_DIR$/../../lib/gsrc.internal.jar!/\" />\n" +
          "        </CLASSES>\n" +
          "        <JAVADOC />\n" +
          "        <SOURCES />\n" +
          "      </library>\n" +
          "    </orderEntry>\n" +
          "  </component>\n" +
          "</module>\n";

  @Override
  public String getName() {
    return "Generate IDEA IML Project Files";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    LocalizedModule module = ModuleInstallerContext.getLocalizedModule();
    String moduleName = module.getName();
    IDirectory moduleRoot = ModuleInstallerContext.getModuleRoot();
    IDirectory newModule = moduleRoot.dir(moduleName);
    // For a module named foo the file is foo.iml inside the foo directory.
    IFile moduleIml = newModule.file(moduleName + ".iml");
    try(OutputStream os = moduleIml.openOutputStream()) {
      // Encoded as UTF-8 to match the encoding declared in the template's XML header.
      os.write(IML_TEMPLATE.getBytes(Charset.forName("UTF-8")));
    } catch (Exception e) {
      _result.addError(newModule, e.getMessage(), e);
      // Returns early so that a failed write records no create step.
      return _result;
    }
    _result.addStep(ChangeStep.create(moduleIml));
    return _result;
  }
}
