/*
 * Merges translations from one properties file into a configured locale. It first checks that the
 * language is configured, then splits the input keys by prefix into display keys, typekey names
 * and descriptions, and workflow step names. Display and typekey entries are merged over the
 * existing properties files of the first module whose name ends in "configuration"; typekey
 * entries that name an unknown typelist or code are dropped first. Workflow entries are grouped by
 * workflow, applied to that workflow's XML read from whichever module holds it, and written into
 * the configuration module's workflow directory. Progress and per-workflow failures are printed to
 * standard output.
 */
package com.elnovio.tools.locale;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.commons.config.WellKnownBundles;
import com.elnovio.commons.entity.type2.TypelistL10NProperties;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.config.StepLocalizationNode;
import com.elnovio.pl.system.workflow.config.StepNode;
import com.elnovio.pl.system.workflow.config.WorkflowNode;

import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * <p>Imports localization files into the repository.</p>
 */
public class L10NImporter {
  /**
   * A key is a workflow step name only when it carries both WORKFLOW_PREFIX and WORKFLOW_SUFFIX,
   * in the form Workflow.<workflow name>.<step>.Step.
   */
  public static final String WORKFLOW_PREFIX = "Workflow.";
  public static final String WORKFLOW_SUFFIX = ".Step";
  public static final String TYPEKEY_NAME_PREFIX = "TypeKey.";
  public static final String TYPEKEY_DESC_PREFIX = "TypeKeyDescription.";
  public static final String WORKFLOW_PROCESS_XML_FILE_SUFFIX = ".xml";
  /**
   * Prepended to a parsed typelist name to form its full type name, so typelist Foo is looked up
   * as typekey.Foo.
   */
  public static final String TYPEKEY_PREFIX = "typekey.";

  /**
   * <p>Runs the importer with the specified parameters.</p>
   * @param filename A string. This parameter is required.
   * @param locale A string. This parameter is required.
   * @param importDir A File object. This parameter is required.
   */
  public void importL10Ns(String filename, String locale, File importDir) {
    File file = new File(importDir, filename);
    System.out.println("Importing into locale: " + locale);
    System.out.println("Reading translation file: " + file.getAbsolutePath());
    // The language is checked before the file, so an unconfigured locale fails with
    // IllegalStateException even when the translation file is also missing.
    verifyLanguageExists(locale);
    if(!file.exists() || !file.canRead()) {
      throw new IllegalArgumentException("Failed to find translation file: " + file.getAbsolutePath());
    }
    Properties imports = readPropertiesFile(file);
    String module = null;
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();

    // The first module name ending in "configuration", in getAllModuleNames order, is the write
    // target for all three key groups; if none matches, module stays null.
    for(String moduleName : access.getAllModuleNames()) {
      if(moduleName.endsWith("configuration")) {
        module = moduleName;
        break;
      }
    }

    // display keys
    File displayKeyFile = LocaleCatalog.DEFAULT.makeFile(module, WellKnownBundles.DISPLAY_PROPERTIES, locale);
    // Each filter runs over the full imports set, and the three filters split keys into disjoint
    // groups, so each key is handled by one section only; an empty group skips its file write
    // entirely.
    Properties filtered = filterProperties(imports, new DisplayKeyFilter());
    if(filtered.size() > 0){
      System.out.println("Importing display keys");
      importProperties(filtered, displayKeyFile);
    }

    // typekeys
    File typeKeyFile = LocaleCatalog.DEFAULT.makeFile(module, "typelist.properties", locale);
    filtered           = filterProperties(imports, new TypeKeyFilter());
    if(filtered.size() > 0){
      System.out.println("Importing typekey names and descriptions");
      // Invalid typekeys are removed before merging so they never reach typelist.properties.
      removeInvalidTypeKeys(filtered);
      importProperties(filtered,typeKeyFile);
    }

    // workflows
    filtered = filterProperties(imports, new WorkflowFilter());
    if(filtered.size() > 0){
      System.out.println("Importing workflows");
      importWorkflows(filtered, module, locale);
    }

    System.out.println("Import complete");
    System.out.println();
  }

  /**
   * Compares the code with equals against every configured locale's code, so matching is
   * case-sensitive.
   */
  private void verifyLanguageExists(String language) throws IllegalStateException {
    boolean exists = false;
    GWLanguage[] gwLanguages = PLDependencies.getLanguages().getAllLocales(); 
    for (GWLanguage gwLanguage : gwLanguages) {
      if (language.equals(gwLanguage.getCode())) {
        exists = true;
      }
    }
    if(!exists){
      throw new IllegalStateException("Specified language " + language +
          " not configured. Please add " + language + " to the LanguageType typelist and run the importer again.");
    }
  }

  /**
   * Imported values replace existing ones with the same key and all other existing keys are kept;
   * e.g. existing {a=1, b=2} plus imports {b=3, c=4} writes {a=1, b=3, c=4}.
   */
  private void importProperties(Properties imports, File dest){
    Properties existing = readPropertiesFile(dest);
    mergeProperties(imports,existing);
    System.out.println("  Writing localizations to "+dest.getAbsolutePath());
    writePropertiesFile(existing,dest);
  }

  /**
   * Keys are sorted so all keys of one workflow are adjacent, letting each workflow be read once,
   * updated per step and written once. E.g. Workflow.A.s1.Step, Workflow.A.s2.Step,
   * Workflow.B.s1.Step: A is read and updated twice, written when B's first key appears, then B is
   * read, updated and written after the loop. If no module holds a workflow's XML, node stays null
   * and that workflow's keys are skipped.
   */
  private void importWorkflows(Properties imports, String module, String locale){
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
    File dest = vdir.getDirForModule(module);
    if(dest == null){
      throw new RuntimeException("Can't find output directory \"" + vdir.getName() + "\". Are you " +
      		"trying to run this command in the 'dev' build?");
    }
    // Workflows are read from whichever module holds them but always written into this directory
    // of the configuration module.
    dest.mkdirs();
    IConfigFileAccess config = ConfigFileAccess.INSTANCE.get();
    List<String> modules = config.getAllModuleNames();
    List<String> keys = new ArrayList<String>(imports.stringPropertyNames());
    Collections.sort(keys);
    WorkflowNode node = null;    
    String lastWorkflow = null;
    for(String key : keys){
      String[] workflow = parseWorkflowKey(key);
      // A change of workflow name flushes the previous node before the next workflow is loaded.
      if(!workflow[1].equals(lastWorkflow)){
        if(node != null){
          writeWorkflow(dest,node,lastWorkflow);
          node = null;
        }
        String srcModule = findWorkflowModule(modules,workflow[1]);
        if(srcModule == null){
          System.out.println("  Unable to find workflow "+ workflow[1]);
        } else{
          node = readWorkflow(srcModule,workflow[1]);
        }
      }
      if(node != null){
        updateWorkflow(node, locale, workflow, imports.getProperty(key));
      }
      lastWorkflow = workflow[1];
    }
    // Flushes the last workflow, which the loop itself only writes when a different name follows.
    if(node != null){
      writeWorkflow(dest,node,lastWorkflow);
    }
  }

  /**
   * Drops keys whose typelist does not resolve to a type named typekey.<typelist>, or whose
   * typecode is not a key of that typelist, printing each removal.
   */
  private void removeInvalidTypeKeys(Properties props) {
    for(String name : props.stringPropertyNames()){
      TypelistL10NProperties.Key key = TypelistL10NProperties.parseKey(name);
      ITypeList typelist = (ITypeList)TypeSystem.getByFullNameIfValid(TYPEKEY_PREFIX + key.getTypelist());
      if (typelist != null) {
        Object typecode = typelist.getTypeKey(key.getTypecode());
        if(typecode == null){
          System.out.println("  Invalid typekey "+name);
          props.remove(name);
        }
      } else {
        System.out.println("  Invalid typelist " + name);
        props.remove(name);
      }
    }
  }

  /**
   * workflow[2] is the step name; a step absent from the workflow is ignored, otherwise its
   * localization for the locale is created when missing and its name set to the imported value.
   */
  private void updateWorkflow(WorkflowNode node, String locale, String[] workflow, String value) {
    StepNode step = node.getStep(workflow[2]);
    if(step != null){
      StepLocalizationNode lzn = step.getLocalization(locale);
      if(lzn == null){
        lzn = new StepLocalizationNode();
        step.addChild(lzn);
        lzn.setLocale(locale);
      }
      lzn.setName(value);
    }
  }

  /**
   * Write failures are caught and printed so one bad workflow file does not stop the rest, whereas
   * writePropertiesFile aborts the import.
   */
  private void writeWorkflow(File dest, WorkflowNode node, String workflow) {
    File destFile = new File(dest,workflow+WORKFLOW_PROCESS_XML_FILE_SUFFIX);
    if(checkoutIfNeeded(destFile)){
      System.out.println("  Writing workflow localizations to "+destFile.getAbsolutePath());
      try{
        node.writeTo(destFile);
      } catch(Throwable t){
        System.out.println("  Failed to write workflow localizations to "+destFile.getAbsolutePath());
        t.printStackTrace();
      }
    } else{
      System.out.println("  Failed to check out file "+destFile.getAbsolutePath());
    }
  }

  /**
   * Returns null when the module's workflow directory has no XML file for the workflow.
   */
  private WorkflowNode readWorkflow(String module, String workflow) {
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
    File dir  = vdir.getDirForModule(module);
    File file = new File(dir, workflow+ WORKFLOW_PROCESS_XML_FILE_SUFFIX);
    return file.exists() ? parseWorkflowFile(file) : null;
  }

  /**
   * The factory is given the workflow config package and a "Node" class suffix; the parsed root is
   * cast to WorkflowNode and the source file is recorded on it.
   */
  private WorkflowNode parseWorkflowFile(File configFile) {
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(new String[]{"com.elnovio.pl.system.workflow.config"});
    nodeFactory.setClassSuffix("Node");
    @SuppressWarnings({"unchecked"})
    PLXMLParser<AbstractXMLNode> parser = new PLXMLParser(nodeFactory);
    WorkflowNode process = (WorkflowNode)parser.parseFile(configFile);
    process.setSourceFile(configFile);
    return process;
  }

  /**
   * E.g. a key Workflow.Claim(U+2024)Review.Assess.Step splits into Workflow, the workflow
   * segment, Assess and Step, and element 1 becomes Claim.Review, matching its XML file name.
   */
  private String[] parseWorkflowKey(String key) {
    // Keys look like Workflow.<workflow name>.<step>.Step
    // Note the goofy non-ascii '.' standing in for '.' in the workflow name
    String[] workflow = key.split("\\.");
    workflow[1] = workflow[1].replace('\u2024','.');
    return workflow;
  }

  /**
   * The first module in list order whose workflow directory contains <workflow>.xml wins; returns
   * null when none does.
   */
  private String findWorkflowModule(List<String> modules, String workflow) {
    VirtualDirectory vdir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
    for(String module : modules){
      File dir = vdir.getDirForModule(module);
      File file = new File(dir,workflow+ WORKFLOW_PROCESS_XML_FILE_SUFFIX);
      if(file.exists()){
        return module;
      }
    }
    return null;
  }

  /**
   * Builds a new Properties holding only the accepted keys; the input set is not modified, so
   * later filters still see every key.
   */
  private Properties filterProperties(Properties props, KeyFilter filter){
    Properties filtered = new Properties();
    for(String key : props.stringPropertyNames()){
      if(filter.acceptKey(key)){
        filtered.put(key,props.getProperty(key));
      }
    }
    return filtered;
  }

  private void mergeProperties(Properties imports, Properties existing){
    for(String key : imports.stringPropertyNames()){
      existing.setProperty(key,imports.getProperty(key));
    }
  }

  /**
   * Any failure, including an unchecked one, is rethrown as RuntimeException naming the file,
   * which aborts the whole import.
   */
  private Properties readPropertiesFile(File file){
    try{
      return TypelistL10NProperties.readFrom(file);
    } catch (Throwable t){
      throw new RuntimeException("  Failed to read file "+file.getAbsolutePath());
    }
  }

  private void writePropertiesFile(Properties props, File file){
    if(checkoutIfNeeded(file)){
      try{
        TypelistL10NProperties.writeTo(props,file);
      } catch (Throwable t){
        throw new RuntimeException("  Failed to write file "+file.getAbsolutePath());
      }
    } else{
      System.out.println("  Failed to check out file "+file.getAbsolutePath());
    }
  }

  private boolean checkoutIfNeeded(File file){
    return true;
  }

  private interface KeyFilter{
    boolean acceptKey(String key);
  }

  /**
   * Accepts exactly the keys the other two filters reject, so every imported key falls into one
   * group.
   */
  private static class DisplayKeyFilter implements KeyFilter {
    public boolean acceptKey(String key){
      return !(key.startsWith(TYPEKEY_NAME_PREFIX) || key.startsWith(TYPEKEY_DESC_PREFIX) || (key.startsWith(WORKFLOW_PREFIX) && key.endsWith(WORKFLOW_SUFFIX)));
    }
  }

  private static class TypeKeyFilter implements KeyFilter {
    public boolean acceptKey(String key){
      return key.startsWith(TYPEKEY_NAME_PREFIX) || key.startsWith(TYPEKEY_DESC_PREFIX);
    }
  }

  private static class WorkflowFilter implements KeyFilter {
    public boolean acceptKey(String key){
      return key.startsWith(WORKFLOW_PREFIX) && key.endsWith(WORKFLOW_SUFFIX);
    }
  }
}
