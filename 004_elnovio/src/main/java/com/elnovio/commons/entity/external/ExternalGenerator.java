/*
 * Command-line tool that writes Java source for a product's plugin interfaces, entities, typelists
 * and other legal types, then reports features whose types could not be exported. createTool reads
 * the product name and output root and installs the shared output writer. runTool builds a type
 * graph, walks the registered plugin interfaces and their superinterfaces, and copies the graph
 * into the _types set. Later passes filter _types into entities, typelists and the remaining
 * types. Every pass compiles a generator before writing its code and appends to the shared
 * _illegalTypes list. The plugin pass has to run first because only it fills _types.
 */
package com.elnovio.commons.entity.external;

import com.google.common.collect.Iterables;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.util.ArgCheck;

import gw.api.system.PLConfigParameters;
import gw.api.system.server.Runlevel;
import gw.api.util.Logger;
import gw.entity.IEntityCollection;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.PluginRegistry;
import gw.plugin.util.CurrentUserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * The Entity/Typelist/Plugin code generator.
 * For a given product, this class generates external java code for:
 *   plugin interfaces and their super interfaces
 *   entities
 *   typelists
 *   other legal types referenced by them
 * Features that use illegal types are collected and reported.
 */
public class ExternalGenerator extends ConfigToolMain implements ConfigTool {

  //plugin names
  private SortedSet<IType> _pluginTypes;

  /**
   * Holds features (methods, properties, constructors), not types; all passes add to it, and it
   * feeds both the plugin abort check and the final report.
   */
  private List<IFeatureInfo> _illegalTypes;

  //statistics
  private int _numTypes;
  private int _numEntities;
  private int _numTypelists;
  private int _numIllegalTypes;
  private int _numIllegalFeatures;

  private TypeGraph _typeGraph = null;

  // Command line params
  private String _productName;
  private String _outputRoot;

  /**
   * Candidate types for the entity, typelist and misc passes; stays empty until generatePlugins
   * copies the type graph into it.
   */
  private SortedSet<IType> _types;

  private static final Option PRODUCT_NAME;
  private static final Option OUTPUT_ROOT;

  static {
    // OptionBuilder keeps static builder state, so each chain of settings has to end in create(),
    // which turns the settings made so far into one Option and clears them before the next option
    // is built.
    OptionBuilder.withArgName("productName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Product name");
    PRODUCT_NAME = OptionBuilder.create("productName");
    OptionBuilder.withArgName("outputRoot");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Output root directory");
    OUTPUT_ROOT = OptionBuilder.create("outputRoot");
  }

  public ExternalGenerator() {
    // Both sets compare by fully qualified name, so two IType objects with the same name count as
    // one entry and contains() is a name lookup.
    Comparator<IType> comp = new Comparator<IType>() {
      public int compare(IType o1, IType o2) {
        return o1.getName().compareTo(o2.getName());
      }
    };
    _pluginTypes = new TreeSet<IType>(comp);
    _types = new TreeSet<IType>(comp);
    _illegalTypes = new ArrayList<IFeatureInfo>();
  }

  /**
   * External entity driver.
   *
   * @param args Driver arguments.
   *
   * @throws Throwable Any problem.
   */
  public static void main(final String[] args) throws Throwable {
    new ExternalGenerator().execute(args);
  }

  /**
   * Run tool.
   *
   * @throws Exception Any problem
   */
  @Override
  public void runTool() throws Exception {
    // initialization
    Logger.logInfo("External Entity Generator: Initialize");
    // The type graph must exist before generatePlugins, which adds plugin types to it and then
    // copies it into _types.
    createAndInitalizeTypeGraph();
    // The base InternalPlugin type goes in first, so the superinterface walk and generateTypes
    // both skip it and no code is written for it.
    _pluginTypes.add(TypeSystem.get(InternalPlugin.class));

    // Generate the type hierarchy for the plugins
    Logger.logInfo("External Entity Generator: Generate external entity code.");
    // Pass order matters: generatePlugins fills _types, and the entity, typelist and type passes
    // only read it. An illegal plugin feature throws there and stops the later passes.
    printMsg("plugin");
    generatePlugins();

    // Generate entity types
    printMsg("entities");
    generateEntities();

    // Generate typelist types
    printMsg("typelists");
    generateTypelists();

    // Generate misc types
    printMsg("types");
    generateTypes();

    // final report
    Logger.logInfo("External Entity Generator: Finished generating external code");
    printIllegalTypes(_illegalTypes);
    printStatistics();
  }

  private void printStatistics() {
    Logger.logDebug("==================================================================================");
    // One is subtracted for the InternalPlugin base type added in runTool, which is counted in the
    // set but never generated.
    Logger.logDebug("Plugin interfaces created:\t" + (_pluginTypes.size() - 1));
    Logger.logDebug("Typelists created:\t\t" + _numTypelists);
    Logger.logDebug("Entities created:\t\t" + _numEntities);
    Logger.logDebug("Types created:\t\t" + _numTypes);
    Logger.logDebug("==================================================================================");
    Logger.logDebug("Illegal features found:\t\t" + _illegalTypes.size());
  }

  /**
   * Generate the plugins.
   */
  public void generatePlugins() {
    //Get all of the plugin interfaces.
    PluginConfig config = PLDependencies.getPluginConfig();
    List<String> pluginNames = new ArrayList<String>(config.getAllRegisteredPluginNames());
    Collections.sort(pluginNames);
    // Collections.sort puts the plugins in alphabetical order, so they are generated and logged in
    // a stable sequence.
    ArgCheck.nonNull(config, "plugin congifuration");

    // get the types
    ArrayList<IType> pluginSuperTypes = new ArrayList<IType>();
    for (String pluginName : pluginNames) {
      Class<? extends InternalPlugin> pluginInterface = config.getPluginInterface(pluginName);
      IType pluginType = TypeSystem.get(pluginInterface);
      _pluginTypes.add(pluginType);
      ExternalType externalPluginIFace = new ExternalType(pluginType);
      // compile() has to run before getInterfaceTypes, writeCode and getIllegalFeatures, which
      // read what it computes.
      externalPluginIFace.compile();

      // Superinterfaces are only gathered here. They are generated in the worklist loop below,
      // after every registered plugin.
      pluginSuperTypes.addAll(externalPluginIFace.getInterfaceTypes());
      _typeGraph.add(pluginType);

      Logger.logInfo("Generating plugin for " + externalPluginIFace.getPackage()
          + "." + externalPluginIFace.getName());
      //generate the java code
      externalPluginIFace.writeCode();
      //get the illegal typed methods to generate a report
      List<IFeatureInfo> illegalFeatures = externalPluginIFace.getIllegalFeatures();
      _illegalTypes.addAll(illegalFeatures);
      for (IFeatureInfo iFeatureInfo : illegalFeatures) {
        Logger.logError("Could not generate the method/property "
            + externalPluginIFace.getFullyQualifiedName() + ":" + iFeatureInfo);
      }
    }
    // This pulls in everything the graph holds after the plugin types were added, including its
    // preloaded defaults, for the later passes.
    _types.addAll(_typeGraph);

    //Retrieve any plugin super types and generate those as well
    ListIterator<IType> pluginSuperIter = pluginSuperTypes.listIterator();
    while (pluginSuperIter.hasNext()) {
      IType pluginSupertype = pluginSuperIter.next();
      // Because _pluginTypes compares by name, a supertype that is already a registered plugin, or
      // InternalPlugin itself, is skipped here.
      if (!_pluginTypes.contains(pluginSupertype)) {
        _pluginTypes.add(pluginSupertype);
        ExternalType externalPluginIFace = new ExternalType(pluginSupertype);
        externalPluginIFace.compile();
        Set<IType> superInterfaces = externalPluginIFace.getInterfaceTypes();
        for (IType superInterface : superInterfaces) {
          if (!_pluginTypes.contains(superInterface)) {
            // Adding a superinterface puts it before the cursor, and previous() steps back over it
            // so the following next() returns it. For example, with [A] and the cursor after A,
            // add(B) then previous() makes next() yield B. Each newly found ancestor is therefore
            // processed, up the whole hierarchy.
            pluginSuperIter.add(superInterface);
            pluginSuperIter.previous();
          }
        }

        //generate the java code
        Logger.logInfo("Generating interface for " + externalPluginIFace.getPackage()
            + "." + externalPluginIFace.getName());
        externalPluginIFace.writeCode();
        List<IFeatureInfo> illegalFeatures = externalPluginIFace.getIllegalFeatures();
        _illegalTypes.addAll(illegalFeatures);
        for (IFeatureInfo iFeatureInfo : illegalFeatures) {
          Logger.logError("Could not generate the method/property "
              + externalPluginIFace.getFullyQualifiedName() + ":" + iFeatureInfo);
        }
      }
    }

    // Inside runTool this list only holds plugin features at this point, so the run stops here
    // when any plugin exposes a feature with an illegal type.
    if (_illegalTypes.size() > 0) {
      throw new IllegalStateException("Errors during External Entity Code.  An plugin has illegal methods and must be fixed to only expose legal methods.");
    }
  }

  /**
   * Generate Misc Types.
   */
  public void generateTypes() {
    // These two types get hand-written generators instead of the generic interface, enum or class
    // generators chosen below.
    IType pluginRegistryType = TypeSystem.get(PluginRegistry.class);
    IType currentUserUtilType = TypeSystem.get(CurrentUserUtil.class);
    for (IType type : _types) {
      if (ExternalEntityUtil.isLegalExternalType(type)) {
        // Entities, typelists and plugin interfaces are written by their own passes, so they are
        // excluded here to avoid writing them twice.
        if (!(type instanceof IEntityType) && !(type instanceof ITypeList)) {
          if (!_pluginTypes.contains(type)) {
            IExternalCode externalType;
            if (type.equals(pluginRegistryType)) {
              externalType = new ExternalPluginRegistry();
            } else if (type.equals(currentUserUtilType)) {
              externalType = new ExternalCurrentUserUtil();
            } else if (type.isInterface()) {
              externalType = new ExternalType(type);
            } else if (type.isEnum()) {
              externalType = new ExternalEnum(type);
            } else {
              externalType = new ExternalClass(type);
            }
            generate(externalType);
          }
        }
      }
    }
    // The locale set is generated on every run, whatever _types holds, and it counts toward
    // _numTypes.
    generate(new ExternalLocaleSet());
  }

  /**
   * Shared by the misc pass. Illegal features are only collected here, not logged or thrown, and
   * they appear in the final report.
   */
  private void generate(IExternalCode externalType) {
    externalType.compile();
    Logger.logInfo("Generating type for " + externalType.getPackage() + "." + externalType.getName());
    externalType.writeCode();
    _numTypes++;
    _illegalTypes.addAll(externalType.getIllegalFeatures());
  }

  /**
   * Typelist construction.
   */
  public void generateTypelists() {
    for (ITypeList typeList : Iterables.filter(_types, ITypeList.class)) {
      ExternalTypelistClass externalTypelist = new ExternalTypelistClass(typeList);
      externalTypelist.compile();
      Logger.logInfo("Generating typelist for " + externalTypelist.getPackage() + "." + externalTypelist.getName());
      externalTypelist.writeCode();
      _numTypelists++;
      _illegalTypes.addAll(externalTypelist.getIllegalFeatures());
    }
  }

  /**
   * Entity construction.
   */
  public void generateEntities() {
    for (IEntityType entityType : Iterables.filter(_types, IEntityType.class)) {
      if (!((IEntityTypeInternal) entityType).isAutoGenerated()) {
        if (!entityType.equals(TypeSystem.get(KeyableBean.class))) {
          ExternalEntityClass externalClass = new ExternalEntityClass(entityType);
          externalClass.compile();
          Logger.logInfo("Generating entity for " + externalClass.getPackage() + "." + externalClass.getName());
          externalClass.writeCode();
          _numEntities++;
          _illegalTypes.addAll(externalClass.getIllegalFeatures());
        }
      }
    }
  }

  /**
   * Get the long version of this application.
   *
   * @return Full name.
   */
  public String getLongName() {
    return "External Code Generator for Entities, Types, and Plugins";
  }

  // ----------------------------------------------------------------------------
  // Extension API methods
  // ----------------------------------------------------------------------------
  /**
   * @return true if collections should be exported as arrays (legacy external entity array support)
   */
  public static boolean shouldExportCollectionAsArray() {
    // The configured value is unboxed from Boolean.
    return (Boolean) PLConfigParameters.LegacyExternalEntityArraySupport.getValue();
  }

  /**
   * This returns false for null and for raw collection types; the type has to be both assignable
   * to IEntityCollection and parameterized.
   */
  public static boolean isEntityCollection(IType type) {
    return type != null && TypeSystem.get(IEntityCollection.class).isAssignableFrom(type)
        && type.isParameterizedType();
  }

  protected String getShortName() {
    return "ExternalGenerator";
  }

  protected void addOptions(Options options) {
    options.addOption(PRODUCT_NAME);
    options.addOption(OUTPUT_ROOT);
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    // Both options are declared required, and the values are kept for printMsg's log lines.
    _productName = cmdLine.getOptionValue(PRODUCT_NAME.getOpt());
    _outputRoot = cmdLine.getOptionValue(OUTPUT_ROOT.getOpt());
    // The writer is installed statically on ExternalEntityUtil, so every writeCode call during the
    // run writes under this output root.
    ExternalEntityUtil.setWriter(new ExternalClassWriter(_outputRoot));
    return this;
  }

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.SHUTDOWN;
  }

  // ----------------------------------------------------------------------------
  // Helper methods
  // ----------------------------------------------------------------------------
  /**
   * Helper method to get product specific type graph that has a different ordering.
   *
   * @return The product specific type graph.
   */
  protected static TypeGraph getProductSpecificTypeGraph() {
    TypeGraph typeGraph = null;
    // Looks for a subclass in this package named by the upper-cased product code plus the simple
    // name. For example, product code "xx" gives
    // com.elnovio.commons.entity.external.XXTypeGraph.
    GWProduct product =  GWProduct.getEnabledProduct();
    String productTypeGraphName = TypeGraph.class.getName();

    //Typegraph by upper-cased product code prefix
    String typeGraphName = TypeGraph.class.getSimpleName();
    String productSpecGraphName = product.getProductCode().toUpperCase() + typeGraphName;
    // String.replace swaps every occurrence of the simple name in the fully qualified name. The
    // package name does not contain it, so only the class part changes.
    productTypeGraphName = productTypeGraphName.replace(typeGraphName, productSpecGraphName);

    //attempt load the classes
    try {
      // Any failure to load, instantiate or cast the product class lands in the catch below and
      // falls back to the plain TypeGraph.
      Class prodTypeGraphClass = Class.forName(productTypeGraphName);
      typeGraph = (TypeGraph) prodTypeGraphClass.newInstance();

    } catch (Exception e) {
      Logger.logInfo("Cannot load product specific " + typeGraphName + ": " + productSpecGraphName +
          ", it is possible that one may not exist.  Loading the default value: " + typeGraphName);
      //could not load the class for the type graph. Loading the default.
      typeGraph = new TypeGraph();
    }

    return typeGraph;
  }

  /**
   * Initialize the Typegeraph. Add any default types.
   */
  protected void initializeTypeGraph() {
    _typeGraph.preloadDefaultTypes();
  }

  private void createAndInitalizeTypeGraph() {
    //calculate the type relationships
    _typeGraph = getProductSpecificTypeGraph();
    initializeTypeGraph();
  }

  private void printMsg(String target) {
    Logger.logInfo("==================================================================================");
    Logger.logInfo("Generating " + _productName + " external " + target + " source to " + _outputRoot);
    Logger.logInfo("==================================================================================");
  }

  private void printIllegalTypes(List<IFeatureInfo> illegalMethods) {
    // The report groups offending features under the type that made them illegal, sorts both
    // levels by name, and logs the result at debug level.
    Map<IType, Set<IFeatureInfo>> illegalMethodsByType = getIllegalMethodsByType(illegalMethods);
    StringBuffer msg = new StringBuffer();
    List<IType> illegalTypes = new ArrayList<IType>(illegalMethodsByType.keySet());
    sortByName(illegalTypes);
    msg.append("== ").append(ExternalEntityUtil.getProductPackage().toUpperCase()).append(" illegal types ==\n");
    for (IType illegalType : illegalTypes) {
      msg.append("=== ").append(illegalType.getRelativeName()).append(" ===\n");
      List<IFeatureInfo> illegalMethodsForType = new ArrayList<IFeatureInfo>(illegalMethodsByType.get(illegalType));
      sortByName(illegalMethodsForType);
      for (IFeatureInfo info : illegalMethodsForType) {
        msg.append("# ")
            .append(info.getOwnersType().getRelativeName())
            .append(".")
            .append(info.getName())
            .append("\n");
      }
    }
    msg.append("\n");
    Logger.logDebug(msg.toString());
  }

  private Map<IType, Set<IFeatureInfo>> getIllegalMethodsByType(List<IFeatureInfo> illegalMethods) {
    Map<IType, Set<IFeatureInfo>> illegalMethodsByType = new HashMap<IType, Set<IFeatureInfo>>();
    for (IFeatureInfo info : illegalMethods) {
      // A property is filed under its own type without checking legality. Methods and constructors
      // are filed only under the return or parameter types that fail isLegalType.
      if (info instanceof IPropertyInfo) {
        IPropertyInfo prop = (IPropertyInfo) info;
        getIllegalMethods(illegalMethodsByType, prop.getFeatureType())
            .add(info);
      } else if (info instanceof IMethodInfo) {
        IMethodInfo method = (IMethodInfo) info;
        if (!ExternalEntityUtil.isLegalType(method.getReturnType())) {
          getIllegalMethods(illegalMethodsByType, method.getReturnType())
              .add(info);
        }
        // A method with several illegal parameter types appears under each of them. Because the
        // bucket is a set, repeated parameters of the same type list it only once.
        for (IParameterInfo parameter : method.getParameters()) {
          if (!ExternalEntityUtil.isLegalType(parameter.getFeatureType())) {
            getIllegalMethods(illegalMethodsByType, parameter.getFeatureType())
                .add(info);
          }
        }
      } else if (info instanceof IConstructorInfo) {
        IConstructorInfo construct = (IConstructorInfo) info;
        for (IParameterInfo parameter : construct.getParameters()) {
          if (!ExternalEntityUtil.isLegalType(parameter.getFeatureType())) {
            getIllegalMethods(illegalMethodsByType, parameter.getFeatureType())
                .add(info);
          }
        }
      }
    }
    return illegalMethodsByType;
  }

  /**
   * This lazily creates the bucket for a type, so callers can add to it directly.
   */
  private Set getIllegalMethods(Map<IType, Set<IFeatureInfo>> illegalMethodsByType, IType type) {
    Set methods = illegalMethodsByType.get(type);
    if (methods == null) {
      methods = new HashSet();
      illegalMethodsByType.put(type, methods);
    }
    return methods;
  }

  private void sortByName(List types) {
    // The comparator picks its key from the first argument's kind and assumes the list is uniform.
    // Types compare by relative name and features by "Owner.name"; any other element type throws.
    Collections.sort(types, new Comparator() {
      public int compare(Object o, Object o1) {
        String s1 = null;
        String s2 = null;
        if (o instanceof IType) {
          s1 = ((IType) o).getRelativeName();
          s2 = ((IType) o1).getRelativeName();
        } else if (o instanceof IFeatureInfo) {
          s1 = ((IFeatureInfo) o).getOwnersType().getRelativeName() + "." + ((IFeatureInfo) o).getName();
          s2 = ((IFeatureInfo) o1).getOwnersType().getRelativeName() + "." + ((IFeatureInfo) o1).getName();
        } else {
          throw new IllegalArgumentException("Didn't expect " + o.getClass());
        }
        return s1.compareTo(s2);
      }
    });
  }
}
