package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.metadata.FieldValidatorOverrideUpgradeImpl;
import com.elnovio.tools.upgrade2.MetadataAwareConfigUpgraderStep;

import net.sf.cotta.TDirectory;

/**
 * Processes FieldValidatorOverride and FieldLengthOverride elements.
 * <p/>
 * FieldValidatorOverride elements are are converted into
 * datatype parameter elements with the name "validator".
 * <p/>
 * FieldLengthOverride elements are are converted into
 * datatype parameter elements with the name "logicalSize".
 */
public class FieldValidatorOverrideConfigUpgraderStep extends MetadataAwareConfigUpgraderStep
{
  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    // Conversion is delegated to the upgrader, which gets the module and the metadata info from
    // the base step. It runs the upgrade and then writes the changes.
    final FieldValidatorOverrideUpgradeImpl upgrader = new FieldValidatorOverrideUpgradeImpl(module, getMetadataInfo());
    upgrader.upgrade();
    upgrader.writeChanges();
  }

  public String getDescription()
  {
    return "Replaces FieldValidatorOverride elements with " +
           "\"validator\" datatype parameters on the corresponding field in the datamodel. " +
           "Replaces FieldLengthOverride elements with \"logicalSize\" datatype parameters " +
           "on the corresponding field in the datamodel.";
  }
}
