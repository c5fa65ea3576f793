/*
 * Uninstall step that unlinks the localized module from the build. It removes the module's
 * dependency from the customer module's pom.xml and removes its modules/<artifactId> entry from
 * the root pom.xml, then writes both files back. Both POMs are edited in memory before either
 * write. Each file is recorded as unpatched only after its own write succeeds.
 */
package com.elnovio.tools.locale.module.step.uninstall;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.pom.PomModule;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.OutputStream;
import java.util.List;

public class RemoveConfigurationModuleDependency extends AbstractStep{

  @Override
  public String getName() {
    return "Remove Configuration Module Dependencies";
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
    PomModule modulePom = ModuleInstallerContext.getLocalizedModule().getModuleXmlNode();
    PomModule rootPom = new PomModule(rootPomFile.toJavaFile());

    // These edits run outside the try block, so an exception from loading or editing a POM leaves
    // execute instead of being recorded in the result.
    configPom.removeDependency(modulePom.getAsDependency());
    rootPom.removeModule("modules/" + modulePom.getArtifactId());

    if (configPom != null) {
      try {
        try (OutputStream customerModuleOs = moduleFile.openOutputStream()) {
          configPom.write(customerModuleOs);
        }
        _result.addStep(ChangeStep.unpatch(moduleFile));

        // If this write fails, the customer pom.xml has already been written and recorded, and the
        // failure is added as an error.
        try (OutputStream rootModuleOs = rootPomFile.openOutputStream()) {
          rootPom.write(rootModuleOs);
        }
        _result.addStep(ChangeStep.unpatch(rootPomFile));
      } catch (Exception e) {
        _result.addError(e.getMessage(), e);
      }
    }

    return _result;
  }
}
