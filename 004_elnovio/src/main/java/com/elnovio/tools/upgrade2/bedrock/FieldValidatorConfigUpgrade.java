/*
 * Splits a module's config/fieldvalidators/fieldvalidators.xml by detaching every DataTypes
 * element from it and appending each one under the root of a newly built datatypes.xml in the same
 * directory. executeOnModule resolves the directory, and processConfigDir checks that the source
 * file exists. processConfigFile then parses it, calls extractDataTypes and writes both documents
 * only when at least one element moved. When no DataTypes element is found, neither file is
 * touched.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldValidatorConfigUpgrade extends ConfigUpgraderStep
{
  private static final String SCHEMA_LOCATION_ATTRIB_VALUE = "../../../../platform/pl/xsd/datatypes.xsd";

  static final TPath CONFIG_DIR = TPath.parse("config");
  static final TPath FIELD_VALIDATORS_DIR = TPath.parse("fieldvalidators");
  static final String COUNTRIES_DIR = "fieldvalidatorcountries";

  static final String DATA_TYPES_FILENAME = "datatypes.xml";
  public static final String DATA_TYPES_ELEMENT_NAME = "DataTypes";

  static final String FIELD_VALIDATORS_FILENAME = "fieldvalidators.xml";
  static final String ALREADY_RUN_MESSAGE = "Have new changes to config file, but a datatypes.xml file already exists.  Perform this merge manually.";

  public String getDescription()
  {
    return "Upgrades fieldvalidators amd datatypes configuration";
  }

  public void executeOnModule(TDirectory module) throws Exception
  {
    TDirectory configDir = module.dir(CONFIG_DIR);
    if (processConfigDir(configDir.dir(FIELD_VALIDATORS_DIR)))
    {
      // These two messages are logged only when processConfigDir returns true, meaning both files
      // were written.
      UpgraderLogger.info("In module " + module.name() + " updated " + FIELD_VALIDATORS_DIR + "/" + FIELD_VALIDATORS_FILENAME);
      UpgraderLogger.info("In module " + module.name() + " created " + FIELD_VALIDATORS_DIR + "/" + DATA_TYPES_FILENAME);
    }
  }

  boolean processConfigDir(TDirectory fieldValDir) throws TIoException
  {
    TFile configXml = fieldValDir.file(FIELD_VALIDATORS_FILENAME);
    TDirectory countriesDir = fieldValDir.dir(COUNTRIES_DIR);
    // The countries directory is created before the existence check, so it appears even in modules
    // that have no fieldvalidators.xml.
    countriesDir.ensureExists();

    // The && short-circuits, so a missing fieldvalidators.xml returns false without parsing
    // anything.
    return configXml.exists() && processConfigFile(fieldValDir, configXml);
  }

  boolean processConfigFile(TDirectory fieldValDir, TFile configFile)
  {
    Document configDoc = XMLUpgradeParser.parse(configFile.toJavaFile(),true);
    Document newDoc = newDocument();
    File newFile = fieldValDir.file(DATA_TYPES_FILENAME).toJavaFile();

    if (extractDataTypes(configDoc, newDoc))
    {
      // If datatypes.xml already exists, the step throws before anything is written. The DataTypes
      // elements are removed only from the in-memory document, so fieldvalidators.xml stays as it
      // was for a manual merge.
      if (newFile.exists())
      {
        throw new RuntimeException(ALREADY_RUN_MESSAGE);
      }
      else
      {
        try
        {
          // datatypes.xml is written before the source is overwritten, so if this first write
          // fails, fieldvalidators.xml keeps its DataTypes elements.
          XMLUtil.write(FileUtil.getFileWriter(newFile), newDoc,true);
          XMLUtil.write(FileUtil.getFileWriter(configFile.toJavaFile()),configDoc,true);

          return true;
        }
        catch (IOException e)
        {
          throw new RuntimeException("FieldValidatorConfigUpgrade caught exception in " + newFile.getParent(), e);
        }
      }
    }

    return false;
  }

  Document newDocument()
  {
    // Starts from a bare DataTypes root element parsed from a string, without validation, and then
    // gives it the fixed relative schema location.
    Document newDoc = XMLUpgradeParser.parse(new StringReader("<" + DATA_TYPES_ELEMENT_NAME + "/>"),"FieldValidatorConfigUpgrade", false);

    XMLUpgradeParser.ensureSchemaValues(newDoc, SCHEMA_LOCATION_ATTRIB_VALUE);
    newDoc.getDocumentElement().appendChild(newDoc.createTextNode("\n"));

    return newDoc;
  }

  boolean extractDataTypes(Document srcDoc, Document newDoc)
  {
    boolean changes = false;
    NodeList childNodes = srcDoc.getElementsByTagName(DATA_TYPES_ELEMENT_NAME);

    // getElementsByTagName returns a live list over the source document. Detaching the element at
    // index 0 shortens the list, so reading item 0 each pass visits every match, and the loop ends
    // when none remain.
    while (childNodes.getLength() > 0)
    {
      Element childNode = (Element) childNodes.item(0);
      XMLUpgradeParser.move(childNode, newDoc.getDocumentElement());
      childNode.getParentNode().removeChild(childNode);
      changes = true;
    }

    return changes;
  }
}
