/*
 * Updates two Maven POM files. The configuration module's pom.xml gets the localized module as a
 * dependency, and the root pom.xml gets a modules/artifactId entry. Both POMs are loaded and
 * changed in memory before either is written.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.pom.PomModule;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.OutputStream;
import java.util.List;

/**
 * <p>
 * Add the localized module as a dependency to the configuration module pom.xml file
 * and as a module to the root pom.xml file.
 * </p>
 */
public class ModifyConfigurationModuleDependency extends AbstractStep {
  public ModifyConfigurationModuleDependency() {
  }

  @Override
  public String getName() {
    return "Modify Configuration Module Dependencies";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory customerModule = ModuleInstallerContext.getCustomerModule();
    IDirectory rootDirectory = ModuleInstallerContext.getRootDirectory();
    IFile moduleFile = customerModule.file("pom.xml");
    IFile rootPomFile = rootDirectory.file("pom.xml");


    PomModule configPom = new PomModule(moduleFile.toJavaFile());
    // The localized module's own POM supplies the dependency coordinates and the artifact id used
    // below.
    PomModule modulePom = ModuleInstallerContext.getLocalizedModule().getModuleXmlNode();
    PomModule rootPom = new PomModule(rootPomFile.toJavaFile());

    configPom.addOrRefreshDependency(modulePom.getAsDependency());
    // For an artifact id of foo the module entry is modules/foo, a path relative to the root pom.
    rootPom.addORRefreshModule("modules/" + modulePom.getArtifactId());

    // Each POM is written in its own try, so a failure on the configuration POM still lets the
    // root POM be written. Each outcome is recorded separately.
    try (OutputStream customerModuleOs = moduleFile.openOutputStream()){
      configPom.write(customerModuleOs);
      _result.addStep(ChangeStep.patch(moduleFile));
    } catch (Exception e) {
      _result.addError(moduleFile, e.getMessage(), e);
    }

    try (OutputStream rootModuleOs = rootPomFile.openOutputStream()){
      rootPom.write(rootModuleOs);
      _result.addStep(ChangeStep.patch(rootPomFile));
    } catch (Exception e) {
      _result.addError(rootPomFile, e.getMessage(), e);
    }

    return _result;
  }
}
