/*
 * Copies the localized module's metadata.xml into that module's directory under the application
 * module root. The directory must already exist, such as the one ExtractModule creates from the
 * same root and module name, so this step belongs after extraction.
 */
package com.elnovio.tools.locale.module.step.install;

import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CopyMetaDataXML extends AbstractStep {
  private static final String METADTA_XML = "metadata.xml";
  @Override
  public String getName() {
    return "Copy metadata.xml to the application";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    LocalizedModule langPackModule = ModuleInstallerContext.getLocalizedModule();
    String moduleName = langPackModule.getName();
    IDirectory newModuleDir = ModuleInstallerContext.getModuleRoot().dir(moduleName);
    // A missing target directory is reported as an error and nothing is copied.
    if(!newModuleDir.exists()) {
      _result.addError(newModuleDir, "The localized module in application should exist");
    } else {
      IFile appMetaDataXML = newModuleDir.file(METADTA_XML);
      IFile langMetadataXML = langPackModule.getMetadataXml();
      // The input is opened before the output, so if the source cannot be opened the target file
      // is never opened for writing. The nested try-with-resources closes both streams.
      try (InputStream in = langMetadataXML.openInputStream()) {
        try(OutputStream out = appMetaDataXML.openOutputStream()) {
          IOUtils.copy(in, out);
          // The copy step is recorded only after IOUtils.copy has finished without an exception.
          _result.addStep(ChangeStep.copy(langMetadataXML, appMetaDataXML));
        }
      } catch (IOException e) {
        // An IOException from opening, copying or closing is recorded against the source file.
        _result.addError(langMetadataXML, e.getMessage(), e);
      }
    }

    return _result;
  }
}
