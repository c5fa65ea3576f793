/*
 * Parses configuration.iml into a node tree, changes it in the first component element, then
 * writes the whole tree back. If no orderEntry of type module already names the localized module,
 * a new one is inserted just after the last sourceFolder orderEntry. An existing entry is recorded
 * as no action; a missing sourceFolder entry is recorded as an error.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.util.StreamUtil;
import gw.xml.simple.SimpleXmlNode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * <p>
 * Add the localized module as a module dependency to the configuration.iml project file.
 * </p>
 */
public class ModifyConfigurationImlDependency extends AbstractStep {

  @Override
  public String getName() {
    return "Modify configuration IML project file dependency";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory customerModule = ModuleInstallerContext.getCustomerModule();
    IFile moduleFile = customerModule.file("configuration.iml");

    SimpleXmlNode imlRoot = SimpleXmlNode.parse(moduleFile.toJavaFile());
    // Only the first component element is examined, because the loop breaks after handling it.
    for (SimpleXmlNode node : imlRoot.getChildren()) {
      if (!node.getName().equals("component")) {
        continue;
      }
      SimpleXmlNode componentNode = node;
      List<SimpleXmlNode> componentChildren = componentNode.getChildren();
      int i = 0;
      // Stays -1 when no sourceFolder entry exists, which turns into an error below.
      int sourceFolderIndex = -1;
      boolean alreadyExists = false;

      for (SimpleXmlNode child : componentChildren) {
        if (child.getName().equals("orderEntry")) {
          String type = (String) child.getAttributes().get("type");
          if (type != null && type.equals("sourceFolder")) {
            // Points just past the entry, and a later sourceFolder entry overrides an earlier one.
            // With children content, orderEntry inheritedJdk, orderEntry sourceFolder, the index
            // becomes 3.
            sourceFolderIndex = i + 1;
          } else if (type != null && type.equals("module")) {
            String moduleName = (String) child.getAttributes().get("module-name");
            if (moduleName != null && moduleName.equals(ModuleInstallerContext.getLocalizedModuleName())) {
              alreadyExists = true;
            }
          }
        }
        i++;
      }

      if (!alreadyExists) {
        if (sourceFolderIndex == -1) {
          _result.addError(moduleFile, "could not find source directory node");
        } else {
          SimpleXmlNode newNode = new SimpleXmlNode("orderEntry");
          newNode.getAttributes().put("type", "module");
          newNode.getAttributes().put("module-name", ModuleInstallerContext.getLocalizedModuleName());
          // Inserting at that index places the dependency directly after the sourceFolder entry in
          // the list of component children.
          componentChildren.add(sourceFolderIndex, newNode);

          _result.addStep(ChangeStep.patch(moduleFile));
        }
      } else {
        _result.addStep(ChangeStep.noAction(moduleFile));
      }
      // Stops after the first component, whatever the outcome.
      break;
    }

    // The file is rewritten whenever there is no error, even in the no-action case or when no
    // component element was found. In those cases it is only reserialized.
    if (!_result.hasError()) {
      String xmlString = imlRoot.toXmlString();
      try(OutputStream os = moduleFile.openOutputStream()) {
        try (Writer osw = StreamUtil.getOutputStreamWriter(os)) {
          osw.write(xmlString);
        }
      } catch (IOException e) {
        _result.addError(moduleFile, "failed to update configuration.iml", e);
      }
    }
    return _result;

  }
}
