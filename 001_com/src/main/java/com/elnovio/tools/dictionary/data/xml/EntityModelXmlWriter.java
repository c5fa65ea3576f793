/*
 * Dictionary writer for entityModel.xml: prepares the output directory, copies entityModel.xsd
 * beside it, then delegates to EntityModelXmlInfoWriter.
 */
package com.elnovio.tools.dictionary.data.xml;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.dictionary.data.AbstractDataDictionaryWriter;
import com.elnovio.tools.dictionary.data.DataForDictionary;

import java.io.File;

public class EntityModelXmlWriter extends AbstractDataDictionaryWriter {

  private DataForDictionary _data;

  public EntityModelXmlWriter(DataForDictionary data) {
    _data = data;
  }

  @Override
  public void write(String dictionaryDir) {

    PLLoggerCategory.CONFIG.info("Starting writing entityModel.xml ....");

    prepareOutputResources(dictionaryDir);

    try {
      // write entityModel.xml file
      new EntityModelXmlInfoWriter(_data).write(dictionaryDir);
      PLLoggerCategory.CONFIG.info("Finished the writing of the entityModel.xml.");
    } catch (Exception e) {
      PLLoggerCategory.CONFIG.error("Failed to write entityModel.xml. exception thrown: " + e.getMessage());
      // Wrapped because write declares no checked exceptions. The cause is preserved.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void prepareOutputResources(String dictionaryDir) {
    super.prepareOutputResources(dictionaryDir);
    // Copied next to the output so the relative schemaLocation "entityModel.xsd" resolves.
    copyResourceToFile(new File(dictionaryDir, "entityModel.xsd"),
        "com/elnovio/tools/dictionary/data/xml/schema/entityModel.xsd");
  }
}
