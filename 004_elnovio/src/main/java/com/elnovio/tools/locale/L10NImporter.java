/*
 * Imports one properties file of translations into a single locale of the customer module. Each
 * key is sent to exactly one of three groups by the key filters: typekey names and descriptions,
 * workflow step names, and display keys, which are all remaining keys. Display keys are merged
 * into the locale's display key file. Typekeys are applied to TypelistData nodes and saved as
 * typelist files in the extensions directory. Workflow steps are added to the workflow XML read
 * from the first module that has it, then written into the customer module. Before each write,
 * checkoutIfNeeded uses the shared _scm adapter.
 */
package com.elnovio.tools.locale;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.entity.type2.TypelistL10NProperties;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.config.StepLocalizationNode;
import com.elnovio.pl.system.workflow.config.StepNode;
import com.elnovio.pl.system.workflow.config.WorkflowNode;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class L10NImporter {
  /**
   * A workflow key must start with WORKFLOW_PREFIX and end with WORKFLOW_SUFFIX. For example,
   * Workflow.Claim.Review.Step names workflow Claim and step Review.
   */
  public static final String WORKFLOW_PREFIX = "Workflow.";
  public static final String WORKFLOW_SUFFIX = ".Step";
  public static final String TYPEKEY_NAME_PREFIX = "TypeKey.";
  public static final String TYPEKEY_DESC_PREFIX = "TypeKeyDescription.";
  public static final String WORKFLOW_PROCESS_XML_FILE_SUFFIX = ".xml";

  /**
   * This may be null. checkoutIfNeeded then skips every SCM step and treats the file as writable.
   */
  private IScmAdapter _scm;

  public L10NImporter() {
    _scm = PLDependencies.getScmConfig().getSCMAdapter();
  }

  public void importL10Ns(File importFile, String locale) {
    ConfigFileAccess config = ConfigFileAccess.INSTANCE.get();
    // Every file this import writes goes into the customer module, even when the source workflow
    // comes from another module.
    String module = config.getCustomerModule();

    // Import file name and locale was supplied
    System.out.println("Importing into locale: " + locale);
    System.out.println("Reading translation file: " + importFile.getAbsolutePath());
    // If the file is missing or unreadable, nothing is written and only a message is printed.
    if (importFile.exists() && importFile.canRead()) {
      // Read the properties file provided by the customer
      Properties imports = readPropertiesFile(importFile);

      // Import display keys
      MultiDirectory dirs = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
      File localeDir = new File(dirs.getFileForModule(module), locale);
      // The directory is created so the first import into a new locale has somewhere to put its
      // display key file.
      localeDir.mkdirs();
      File displayKeyFile = new File(localeDir, GWLocale.DISPLAY_KEY_FILE_NAME);

      // The display key filter accepts exactly the keys the other two filters reject, so no key is
      // imported twice or dropped.
      Properties filtered = filterProperties(imports, new DisplayKeyFilter());
      // An empty group is skipped entirely, so its target files are never checked out or
      // rewritten.
      if (filtered.size() > 0) {
        System.out.println("Importing display keys");
        importProperties(filtered, displayKeyFile);
      }

      // Import typekeys
      filtered = filterProperties(imports, new TypeKeyFilter());
      if (filtered.size() > 0) {
        System.out.println("Importing typekey names and descriptions");
        importTypelists(filtered, module, locale);
      }

      // Import workflows
      filtered = filterProperties(imports, new WorkflowFilter());
      if (filtered.size() > 0) {
        System.out.println("Importing workflows");
        importWorkflows(filtered, module, locale);
      }

      System.out.println("Import complete");
      System.out.println();
    } else {
      System.out.println("Failed to find translation file: " + importFile.getAbsolutePath());
    }
  }

  private void importTypelists(Properties imports, String module, String locale) {
    // Get the custom extensions folder
    VirtualDirectory vdir = PLConfigResourceKeys.EXTENSIONS_DIR.getDir();
    File destDir = vdir.getDirForModule(module);
    destDir.mkdirs();

    // Add the typelist elements from the properties file to the internal typelist elements
    Map<String, TypelistData> typelists = updateTypelists(imports, module, locale);

    // Write typelist extensions
    for (String typelist : typelists.keySet()) {
      TypelistData data = typelists.get(typelist);
      // isExtension is true when internal typelist metadata exists. In that case a .ttx holding
      // only the differences is written, otherwise a full .tti.
      String ext = (data.isExtension()) ? ".ttx" : ".tti";
      File destFile = new File(destDir, typelist + ext);
      // A failed checkout or write affects only this typelist. The loop continues with the others.
      if (checkoutIfNeeded(destFile)) {
        System.out.println("  Writing typelist localizations to " + destFile.getAbsolutePath());
        try {
          data.save(destFile);
        } catch (Throwable t) {
          System.out.println("  Failed to write typelist localizations to " + destFile.getAbsolutePath());
          t.printStackTrace();
        }
      } else {
        System.out.println("  Failed to checkout typelist file " + destFile.getAbsolutePath());
      }
    }
  }

  private Map<String, TypelistData> updateTypelists(Properties imports, String module, String locale) {
    // There is one TypelistData per typelist name. Several keys for the same typelist therefore
    // build up their changes on one node before it is saved.
    Map<String, TypelistData> typelists = new HashMap<String, TypelistData>();
    // For each typelist localization in the imports file
    for (String name : imports.stringPropertyNames()) {
      // Parse the key to get the typelist and typecode names
      TypelistL10NProperties.Key key = TypelistL10NProperties.parseKey(name);
      String typelist = key.getTypelist();
      TypelistData data = typelists.get(typelist);

      // Get the base typelist
      if (data == null) {
        data = new TypelistData(typelist, module);
        typelists.put(typelist, data);
      }

      // Add the custom localization with the supplied translation
      TypelistNode node = data.getTypelistNode();
      // A null node means the typelist name from the key was not found. A null typecode means the
      // code is not in that typelist. Either way the key is reported and skipped.
      if (node != null) {
        TypecodeNode typecode = node.getTypecode(key.getTypecode());
        if (typecode != null) {
          TypecodelocalizationNode l10n = typecode.getLocalization(locale);
          // A new localization starts from the base name and description. Importing only the name
          // still leaves a description, and importing only the description still leaves a name.
          if (l10n == null) {
            l10n = new TypecodelocalizationNode();
            l10n.setLocale(locale);
            l10n.setName(typecode.getName());
            l10n.setDesc(typecode.getDesc());
            typecode.addChild(l10n);
          }

          // isName picks which field gets the translated value. The other field keeps its existing
          // or seeded value.
          if (key.isName()) {
            l10n.setName(imports.getProperty(name));
          } else {
            l10n.setDesc(imports.getProperty(name));
          }
        } else {
          System.out.println("  Invalid typekey " + name);
        }
      } else {
        System.out.println("  Invalid typelist " + name);
      }
    }

    return typelists;
  }

  private void importWorkflows(Properties imports, String module, String locale) {
    // Get the workflow directory
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
    File dest = vdir.getDirForModule(module);
    dest.mkdirs();

    ConfigFileAccess config = ConfigFileAccess.INSTANCE.get();
    List<String> modules = config.getAllModuleNames();

    // For each workflow in the imports file
    List<String> keys = new ArrayList<String>(imports.stringPropertyNames());
    // Keys for one workflow share the prefix Workflow.<name>. and so sort next to each other. Each
    // workflow is then read once and written once as the loop passes over it.
    Collections.sort(keys);
    WorkflowNode node = null;
    String lastWorkflow = null;
    for (String key : keys) {
      // Parse the key to get the workflow and step names
      String[] workflow = parseWorkflowKey(key);

      // When the workflow name changes, the previous workflow is complete and is written out
      // before the next one is loaded.
      if (!workflow[1].equals(lastWorkflow)) {
        // Write out the previous workflow
        if (node != null) {
          writeWorkflow(dest, node, lastWorkflow);
          // node is cleared so that, if the next workflow cannot be found, its steps are not added
          // to the previous workflow.
          node = null;
        }

        // Find the module that applies to the new workflow
        String srcModule = findWorkflowModule(modules, workflow[1]);
        // While node stays null, every key of this workflow is skipped until the name changes
        // again.
        if (srcModule == null) {
          System.out.println("  Unable to find workflow " + workflow[1]);
        } else {
          // Get the base abstraction
          node = readWorkflow(srcModule, workflow[1]);
        }
      }

      if (node != null) {
        // Add the new localization
        updateWorkflow(node, locale, workflow, imports.getProperty(key));
      }

      lastWorkflow = workflow[1];
    }

    // Write the last workflow
    if (node != null) {
      writeWorkflow(dest, node, lastWorkflow);
    }
  }

  private void updateWorkflow(WorkflowNode node, String locale, String[] workflow, String value) {
    // Get the step abstraction and add the new localization
    StepNode step = node.getStep(workflow[2]);
    if (step != null) {
      StepLocalizationNode lzn = step.getLocalization(locale);
      if (lzn == null) {
        lzn = new StepLocalizationNode();
        step.addChild(lzn);
        lzn.setLocale(locale);
      }
      lzn.setName(value);
    }
  }

  private void writeWorkflow(File dest, WorkflowNode node, String workflow) {
    // Write the workflow extension
    File destFile = new File(dest, workflow + WORKFLOW_PROCESS_XML_FILE_SUFFIX);
    if (checkoutIfNeeded(destFile)) {
      System.out.println("  Writing workflow localizations to " + destFile.getAbsolutePath());
      try {
        node.writeTo(destFile);
      } catch (Throwable t) {
        System.out.println("  Failed to write workflow localizations to " + destFile.getAbsolutePath());
        t.printStackTrace();
      }
    } else {
      System.out.println("  Failed to check out file " + destFile.getAbsolutePath());
    }
  }

  private WorkflowNode readWorkflow(String module, String workflow) {
    // Get the base workflow, if it exists in this module
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
    File dir = vdir.getDirForModule(module);
    File file = new File(dir, workflow + WORKFLOW_PROCESS_XML_FILE_SUFFIX);
    // A missing file returns null, and callers treat that as "no workflow here".
    if (file.exists()) {
      return parseWorkflowFile(file);
    } else {
      return null;
    }
  }

  private WorkflowNode parseWorkflowFile(File configFile) {
    ReflectiveXMLNodeFactory nodeFactory
            = new ReflectiveXMLNodeFactory(new String[]{"com.elnovio.pl.system.workflow.config"});
    nodeFactory.setClassSuffix("Node");

    PLXMLParser<AbstractXMLNode> parser = new PLXMLParser<AbstractXMLNode>(nodeFactory);
    WorkflowNode process = (WorkflowNode) parser.parseFile(configFile);
    process.setSourceFile(configFile);
    return process;
  }

  private String[] parseWorkflowKey(String key) {
    // The dot is escaped because split takes a regex. For example, Workflow.Claim.Review.Step
    // splits into Workflow, Claim, Review and Step.
    String[] workflow = key.split("\\.");
    // A workflow name that contains dots uses U+2024 in place of each dot, so that splitting on
    // dots leaves the name whole. The real dots are put back here.
    workflow[1] = workflow[1].replace('\u2024', '.');
    return workflow;
  }

  private String findWorkflowModule(List<String> modules, String workflow) {
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();

    // Return the first module that contains the workflow
    for (String module : modules) {
      File dir = vdir.getDirForModule(module);
      File file = new File(dir, workflow + WORKFLOW_PROCESS_XML_FILE_SUFFIX);
      if (file.exists()) {
        return module;
      }
    }

    return null;
  }

  /**
   * Keys already in the display key file that are not in the import are kept. Keys present in both
   * take the imported value.
   */
  private void importProperties(Properties imports, File dest) {
    // Read the existing localizations
    Properties existing = readPropertiesFile(dest);
    mergeProperties(imports, existing);
    System.out.println("  Writing localizations to " + dest.getAbsolutePath());
    writePropertiesFile(existing, dest);
  }

  private Properties filterProperties(Properties props, KeyFilter filter) {
    Properties filtered = new Properties();
    // Only the accepted keys are copied, and the source Properties is left unchanged, so the same
    // imports can be filtered again for the next group.
    for (String key : props.stringPropertyNames()) {
      if (filter.acceptKey(key)) {
        filtered.put(key, props.getProperty(key));
      }
    }
    return filtered;
  }

  private void mergeProperties(Properties imports, Properties existing) {
    // Imported values replace existing ones
    for (String key : imports.stringPropertyNames()) {
      existing.setProperty(key, imports.getProperty(key));
    }
  }

  private Properties readPropertiesFile(File file) {
    try {
      // Any failure here becomes a RuntimeException naming the file, and that ends the whole
      // import.
      return TypelistL10NProperties.readFrom(file);
    } catch (Throwable t) {
      throw new RuntimeException("  Failed to read file " + file.getAbsolutePath());
    }
  }

  private void writePropertiesFile(Properties props, File file) {
    // A failed checkout only prints a message. A failed write throws, unlike typelist and workflow
    // writes, which print the error and continue.
    if (checkoutIfNeeded(file)) {
      try {
        TypelistL10NProperties.writeTo(props, file);
      } catch (Throwable t) {
        throw new RuntimeException("  Failed to write file " + file.getAbsolutePath());
      }
    } else {
      System.out.println("  Failed to check out file " + file.getAbsolutePath());
    }
  }

  private boolean checkoutIfNeeded(File file) {
    // With no adapter, or one that is not a real SCM, the file is always reported as writable.
    if (_scm != null && _scm.isActuallySCM()) {
      try {
        IScmAdapter.ScmState state = _scm.getScmState(file);
        // Only files in the CHECKED_IN state are opened for edit. Files in any other state are
        // left as they are and still count as writable.
        if (state.equals(IScmAdapter.ScmState.CHECKED_IN)) {
          _scm.edit(file);
        }
      } catch (ScmAdapterException x) {
        x.printStackTrace();
        // false makes the caller skip writing this file.
        return false;
      }
    }
    return true;
  }

  private interface KeyFilter {
    boolean acceptKey(String key);
  }

  private class DisplayKeyFilter implements KeyFilter {
    public boolean acceptKey(String key) {
      // This accepts everything except typekey keys and keys that have both the workflow prefix
      // and suffix. For example, Workflow.Foo without .Step is treated as a display key.
      return !key.startsWith(TYPEKEY_NAME_PREFIX)
              && !key.startsWith(TYPEKEY_DESC_PREFIX)
              && !(key.startsWith(WORKFLOW_PREFIX) && key.endsWith(WORKFLOW_SUFFIX));
    }
  }

  private class TypeKeyFilter implements KeyFilter {
    public boolean acceptKey(String key) {
      return key.startsWith(TYPEKEY_NAME_PREFIX)
              || key.startsWith(TYPEKEY_DESC_PREFIX);
    }
  }

  private class WorkflowFilter implements KeyFilter {
    public boolean acceptKey(String key) {
      return key.startsWith(WORKFLOW_PREFIX) && key.endsWith(WORKFLOW_SUFFIX);
    }
  }
}
