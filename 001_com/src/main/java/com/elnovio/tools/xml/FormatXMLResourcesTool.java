/*
 * Command-line tool that rewrites the XML resource files of a product's main and test modules into
 * the diff-friendly layout. The required productName option is read in createTool, which has to
 * run before runTool because the registry class name and the module list are both built from it.
 * runTool gathers ResourceSpecs from PLXMLResourceRegistry and, if present, a product-specific
 * registry. Then, for each module, it walks each spec's path, recursing into directories through
 * the spec's file filter and reformatting each file it reaches.
 */
package com.elnovio.tools.xml;

import com.google.common.collect.Iterables;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.resources.ResourceRegistry;
import com.elnovio.tools.resources.ResourceSpec;

import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Performs XML formatting on resource files of a product's modules
 * in the standard diff-friendly format.
 */
public class FormatXMLResourcesTool extends ConfigToolMain implements ConfigTool {
  private static final String RESOURCE_REGISTRY_PACKAGE_NAME = ResourceRegistry.class.getPackage().getName();
  private static final String RESOURCE_REGISTRY_CLASS_NAME = "XML" + ResourceRegistry.class.getSimpleName();
  private static final Option PRODUCT_NAME;
  static {
    // OptionBuilder keeps its settings in static state, so these calls have to come right before
    // create, which uses them to build the productName option.
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to update");
    PRODUCT_NAME = OptionBuilder.create("productName");
  }

  /**
   * Set from the command line in createTool; null until then.
   */
  private String _app;

  public static void main(String[] args) throws Throwable {
    new FormatXMLResourcesTool().execute(args);
  }

  protected void addOptions(Options options) {
    options.addOption(PRODUCT_NAME);
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    _app = cmdLine.getOptionValue(PRODUCT_NAME.getOpt());
    return this;
  }

  protected String getShortName() {
    return this.getClass().getSimpleName();
  }

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  public void runTool() throws Exception {
    Iterable<? extends ResourceSpec> resources = getResourcesToFormat();
    for (String module : getModules()) {
      formatModule(module, resources);
    }
  }

  private Iterable<? extends ResourceSpec> getResourcesToFormat() throws IllegalAccessException, InstantiationException {
    // Insertion order keeps the platform registry first, so its files come before the product's in
    // the combined list.
    LinkedHashSet<Class<? extends ResourceRegistry>> registryClasses = new LinkedHashSet<Class<? extends ResourceRegistry>>();
    registryClasses.add(PLXMLResourceRegistry.class);
    String appRegistryClassName = getCustomRegistryClassName();
    try {
      // The product registry is optional: when the class is absent, a message is printed and only
      // platform resources are formatted. A class that exists but is not a ResourceRegistry makes
      // asSubclass throw ClassCastException.
      registryClasses.add(Class.forName(appRegistryClassName).asSubclass(ResourceRegistry.class));
    }
    catch (ClassNotFoundException e) {
      System.out.println("Could not find registry class " + appRegistryClassName + ". This class determines which XML files to format that are specific to " + _app + ".");
    }
    ArrayList<ResourceSpec> resources = new ArrayList<ResourceSpec>();
    for (Class<? extends ResourceRegistry> registryClass : registryClasses) {
      // newInstance needs an accessible no-argument constructor on each registry class.
      ResourceRegistry resourceRegistry = registryClass.newInstance();
      Iterables.addAll(resources, resourceRegistry.getResourcesToFormat());
    }
    return resources;
  }

  private String getCustomRegistryClassName() {
    // For product cc this gives com.elnovio.tools.resources.CCXMLResourceRegistry.
    return RESOURCE_REGISTRY_PACKAGE_NAME + "." + _app.toUpperCase() + RESOURCE_REGISTRY_CLASS_NAME;
  }

  private List<String> getModules() {
    // Product cc yields the modules cc and cc-test.
    return Arrays.asList(_app, _app + "-test");
  }

  private void formatModule(String module, Iterable<? extends ResourceSpec> resources) throws IOException {
    File moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(module);
    for (ResourceSpec resourceSpec : resources) {
      format(new File(moduleRoot, resourceSpec.getResourceKey().getPath()), resourceSpec.getFileFilter());
    }
  }

  private void format(File file, FileFilter filter) throws IOException {
    // A path that is not a file is treated as a directory. listFiles returns null when the path
    // does not exist or cannot be listed, and the branch then does nothing. The same filter is
    // applied at every depth.
    if (FileUtil.isFile(file)) {
      formatFile(file);
    }
    else {
      File[] children = file.listFiles(filter);
      if (children != null) {
        for (File child : children) {
          format(child, filter);
        }
      }
    }
  }

  private void formatFile(File file) throws IOException {
    XMLParser<XMLNode> parser = new XMLParser<XMLNode>(new SimpleXMLNodeFactory());
    XMLNode node = parser.parseFile(file, true, null);
    FileBuffer fileBuf = new FileBuffer();
    writeToFileBuffer(node, fileBuf);
    // The reformatted content is passed to copyToIfDiffersFrom together with the original file.
    fileBuf.copyToIfDiffersFrom(file);
  }

  private void writeToFileBuffer(XMLNode node, FileBuffer fileBuf) throws IOException {
    // Need to buffer the formatted node to be able to read from the buffered data output stream
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    node.writeTo(buf, IXMLNodeFormat.DIFF_FRIENDLY);
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuf.getWriter());
  }

  public String getLongName() {
    return "Formats XML files in the standard format for modules " + getModules() + ". Applications with custom config files to be formatted should define a class named " + getCustomRegistryClassName() + " that implements " + ResourceRegistry.class.getName() + ", in order to include those files in the formatting.";
  }
}
