/*
 * Restores deletions of base extensions that the customer made in extensions.xml, by writing
 * override files into the customer extensions directory. A run goes beforeStep, then
 * executeOnModule for each module, then afterStep; three fields carry the collected state between
 * those calls. For the configuration module, the step records its .eti/.etx names and remembers
 * its extensions directory if extensions.xml is present. For the other modules, it records the
 * first file seen under each name. afterStep takes the base names the customer lacks and writes
 * either a deleteEntity element or a copy of the extension with its children emptied.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import net.sf.cotta.TDirectory;

/**
 * Removes extensions the customer removed from extensions.xml by adding the following to the customer extensions directory:
 * 1. Add <deleteEntity> for any extension entities that were removed.
 * 2. Add empty <extension> for any entity extensions that were removed.
 * 3. Add empty <viewEntityExtension> for any view entity extensions that were removed.
 */
public class DeleteUnusedExtensionsConfigUpgraderStep extends ConfigUpgraderStep {
  private final XMLParser<XMLNode> _parser;
  /**
   * Holds the .eti/.etx names found in the configuration module.
   */
  private       HashSet<String>    _customerFileNames;
  /**
   * Maps each base .eti/.etx file name to the first file seen with that name across
   * non-configuration modules.
   */
  private       HashMap<String, File>            _baseFilesByName;
  /**
   * This directory stays null unless the configuration module has extensions.xml; while it is
   * null, afterStep writes nothing.
   */
  private       File               _customerExtensionsDir;

  public DeleteUnusedExtensionsConfigUpgraderStep() {
    _customerFileNames = new HashSet<String>();
    _baseFilesByName = new HashMap<String, File>();
    _parser = new XMLParser<XMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  }

  public String getDescription() {
    return "Removes extensions the customer removed from extensions.xml by adding the following to the customer extensions directory: " +
        "1. Add <deleteEntity> for any extension entities that were removed. " +
        "2. Add empty <extension> for any entity extensions that were removed. " +
        "3. Add empty <viewEntityExtension> for any view entity extensions that were removed.";
  }

  @Override
  public void beforeStep() throws Exception {
    _customerFileNames.clear();
    _baseFilesByName.clear();
    _customerExtensionsDir = null;
  }

  public void executeOnModule(final TDirectory module) throws Exception {
    final File javaModule = module.toJavaFile();
    final File extensions = new File(javaModule, "config" + File.separator + "extensions");
    if (IAppConfig.IS_CONFIGURATION.apply(module)) {
      if (new File(extensions, "extensions.xml").exists()) {
        _customerExtensionsDir = extensions;
      }
    }

    // listFiles returns null when the module has no extensions directory, and the check below
    // skips it.
    final File[] files = extensions.listFiles(new FileFilter() {
      public boolean accept(final File file) {
        final String name = file.getName();
        return name.endsWith(".eti") || name.endsWith(".etx");
      }
    });

    if (files != null) {
      for (final File file : files) {
        final String fileName = file.getName();
        if (IAppConfig.IS_CONFIGURATION.apply(module)) {
          _customerFileNames.add(fileName);
        } else if (!_baseFilesByName.containsKey(fileName)) {
          _baseFilesByName.put(fileName, file);
        }
      }
    }
  }

  @Override
  public void afterStep() throws Exception {
    if (_customerExtensionsDir != null) {
      // Removing through the keySet view drops the entries from the map, so only base files the
      // customer lacks remain.
      _baseFilesByName.keySet().removeAll(_customerFileNames);
      for (final File file : _baseFilesByName.values()) {
        final String fileName = file.getName();
        if (fileName.endsWith(".eti")) {
          deleteEntity(fileName);
        } else {
          // Assertions are off unless the JVM enables them, and the listing filter already admits
          // only .eti and .etx.
          assert fileName.endsWith(".etx") : "Unexpected file extension: " + file.getPath();
          blankExtension(file);
        }
      }
    }
  }

  private void deleteEntity(final String fileName) throws IOException {
    // The entity name is the file name minus ".eti", so "Claim.eti" yields a deleteEntity named
    // "Claim".
    final String entityName = fileName.substring(0, fileName.length() - ".eti".length());
    final XMLNode deleteEntity = new XMLNode("deleteEntity");
    deleteEntity.setAttributeValue("name", entityName);
    final File customerFile = new File(_customerExtensionsDir, fileName);
    UpgraderLogger.debug("Deleting unused extension entity by adding file " + customerFile.getPath());
    // Any customer file of the same name would be overwritten, but names the customer already had
    // were removed in afterStep.
    deleteEntity.writeTo(customerFile);
  }

  private void blankExtension(final File file) throws IOException {
    final XMLNode extension = _parser.parseFile(file);
    // The root element keeps its name and attributes, and only its child nodes are removed before
    // it is written to the customer directory.
    extension.getChildren().clear();
    final File customerFile = new File(_customerExtensionsDir, file.getName());
    UpgraderLogger.debug("Removing extensions to entity by adding file " + customerFile.getPath());
    extension.writeTo(customerFile);
  }
}
