/*
 * Generates external source code for plugin interfaces, entities, typelists and other types,
 * driven as a command-line tool that needs a product name and an output root. createTool reads
 * both options into configure, and runTool then builds a type graph, either a product-specific
 * subclass or the default. It then runs the phases in a fixed order: plugins first, because
 * generatePlugins fills the shared _pluginTypes and _types sets that the entity, typelist and type
 * phases filter on. Features that cannot be generated collect in _illegalTypes. The plugin phase
 * throws if any are present, while later phases only record them for the final report and
 * statistics.
 */
package com.elnovio.commons.entity.external;

import com.google.common.collect.Iterables;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import entity.KeyableBean;

import gw.api.util.Logger;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.pl.util.ArgCheck;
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

public class ExternalGenerator extends ConfigToolMain implements ConfigTool
{
  /**
   * Required option whose value is stored by configure and shown only in the printMsg banners.
   */
  private static final Option PRODUCT_NAME;

  /**
   * OptionBuilder keeps its settings in static state until create is called, so each option's
   * builder calls must stay together just before its own create.
   */
  static
  {
    OptionBuilder.withArgName("productName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Product name");
    PRODUCT_NAME = OptionBuilder.create("productName");
  }

  /**
   * Required option whose value becomes the root directory of the ExternalClassWriter installed by
   * configure.
   */
  private static final Option OUTPUT_ROOT;

  static
  {
    OptionBuilder.withArgName("outputRoot");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Output root directory");
    OUTPUT_ROOT = OptionBuilder.create("outputRoot");
  }

  private String _productName;
  private String _outputRoot;

  /**
   * Stays null until runTool calls createAndInitalizeTypeGraph, so the generate methods depend on
   * runTool's ordering.
   */
  private TypeGraph _typeGraph = null;

  /**
   * Plugin interfaces and their super-interfaces already handled. generatePlugins uses it to avoid
   * repeating work, and generateTypes uses it to skip these types.
   */
  private SortedSet<IType> _pluginTypes;
  /**
   * Every type taken from the graph at the end of the plugin pass; the entity, typelist and type
   * phases each pick their own kind from it.
   */
  private SortedSet<IType> _types;
  /**
   * Unreportable methods, properties and constructors gathered across all phases, later grouped by
   * offending type in printIllegalTypes.
   */
  private List<IFeatureInfo> _illegalTypes;
  
  private int _numTypes;
  private int _numEntities;
  private int _numTypelists;

  public ExternalGenerator()
  {
    // Orders types by fully qualified name, so generation and logging follow a stable alphabetical
    // order; two distinct types with the same name would count as one entry in these sets.
    Comparator<IType> comp = new Comparator<IType>() {
      public int compare(IType o1, IType o2)
      {
        return o1.getName().compareTo(o2.getName());
      }
    };
    _pluginTypes = new TreeSet<IType>(comp);
    _types = new TreeSet<IType>(comp);
    _illegalTypes = new ArrayList<IFeatureInfo>();
  }

  /**
   * Delegates argument handling to the inherited execute, which reaches this class through
   * createTool and runTool.
   */
  public static void main(String[] args) throws Throwable
  {
    new ExternalGenerator().execute(args);
  }

  public void runTool() throws Exception
  {
    Logger.logInfo("External Entity Generator: Initialize");

    // Must come first: generatePlugins adds to _typeGraph and would fail on a null graph.
    createAndInitalizeTypeGraph();

    // Treat InternalPlugin as a plugin type so it is not generated as a regular type
    _pluginTypes.add(TypeSystem.get(InternalPlugin.class));

    Logger.logInfo("External Entity Generator: Generate external entity code.");

    // The order matters: generatePlugins is what copies the graph into _types, so running
    // entities, typelists or types first would find an empty set.
    printMsg("plugin");
    generatePlugins();

    printMsg("entities");
    generateEntities();

    printMsg("typelists");
    generateTypelists();

    printMsg("types");
    generateTypes();

    Logger.logInfo("External Entity Generator: Finished generating external code");

    printIllegalTypes(_illegalTypes);

    printStatistics();
  }

  private void printStatistics()
  {
    Logger.logDebug("==================================================================================");
    // Subtract 1 for the InternalPlugin added in runTool
    Logger.logDebug("Plugin interfaces created:\t" + (_pluginTypes.size() - 1));
    Logger.logDebug("Typelists created:\t\t" + _numTypelists);
    Logger.logDebug("Entities created:\t\t" + _numEntities);
    Logger.logDebug("Types created:\t\t" + _numTypes);
    Logger.logDebug("==================================================================================");
    Logger.logDebug("Illegal features found:\t\t" + _illegalTypes.size());
  }

  /**
   * Generates each registered plugin interface in name order and adds it to the graph, then copies
   * the graph into _types. It then walks the collected super-interfaces as a growing worklist so
   * that every ancestor not already handled is generated once. It finally throws if anything in
   * _illegalTypes is non-empty, which stops runTool before the other phases.
   */
  public void generatePlugins()
  {
    
    PluginConfig config = PLDependencies.getPluginConfig();
    // Copied into a list so the names can be sorted, giving a stable generation order.
    List<String> pluginNames = new ArrayList<String>(config.getAllRegisteredPluginNames());
    Collections.sort(pluginNames);
    ArgCheck.nonNull(config, "plugin congifuration");

    ArrayList<IType> pluginSuperTypes = new ArrayList<IType>();

    for (String pluginName : pluginNames)
    {
      IJavaClassInfo pluginInterface = config.getPluginInterface(pluginName);
      IType pluginType = TypeSystem.get(pluginInterface);
      _pluginTypes.add(pluginType);

      // The plugins require some processing
      ExternalType externalPluginIFace = new ExternalType(pluginType);
      externalPluginIFace.compile();
      // Super-interfaces are only gathered here; they may repeat across plugins, which the
      // contains check in the second loop absorbs.
      pluginSuperTypes.addAll(externalPluginIFace.getInterfaceTypes());

      // Adding the plugin to the graph puts it into _types, where generateTypes then excludes it
      // through _pluginTypes.
      _typeGraph.add(pluginType);

      Logger.logInfo("Generating plugin for " + externalPluginIFace.getPackage() + "." + externalPluginIFace.getName());

      externalPluginIFace.writeCode();

      List<IFeatureInfo> illegalFeatures = externalPluginIFace.getIllegalFeatures();
      _illegalTypes.addAll(illegalFeatures);
      for(IFeatureInfo iFeatureInfo : illegalFeatures)
      {
        Logger.logError("Could not generate the method/property " + externalPluginIFace.getFullyQualifiedName() + ":" + iFeatureInfo);
      }
    }

    // Collect every type in the graph, including the plugin types added above
    _types.addAll(_typeGraph);

    // Lastly iterate through the plugin types and any super types and generate them too
    ListIterator<IType> pluginSuperIter = pluginSuperTypes.listIterator();
    // ListIterator.add inserts before the cursor, and previous steps back over the new element so
    // that next returns it. With list [A, B] and A having a new super X, the list becomes [A, X,
    // B] and X is visited before B. A second new super Y is inserted before X, so the new
    // ancestors are processed depth-first.
    while (pluginSuperIter.hasNext())
    {
      IType pluginSupertype = pluginSuperIter.next();
      // if the super type is already in the plugin list, we've already processed it
      if (!_pluginTypes.contains(pluginSupertype))
      {
        // Marked before its own super-interfaces are examined, so a cycle or a shared ancestor is
        // generated only once.
        _pluginTypes.add(pluginSupertype);
        ExternalType externalPluginIFace = new ExternalType(pluginSupertype);
        externalPluginIFace.compile();

        Set<IType> superInterfaces = externalPluginIFace.getInterfaceTypes();
        for (IType superInterface : superInterfaces)
        {
          // test to see if the external plugin is already in our list
          if (!_pluginTypes.contains(superInterface))
          {
            pluginSuperIter.add(superInterface);
            // step back so the added interface is visited next
            pluginSuperIter.previous();
          }
        }

        Logger.logInfo("Generating interface for " + externalPluginIFace.getPackage() + "." + externalPluginIFace.getName());
        externalPluginIFace.writeCode();
        List<IFeatureInfo> illegalFeatures = externalPluginIFace.getIllegalFeatures();
        _illegalTypes.addAll(illegalFeatures);
        for(IFeatureInfo iFeatureInfo : illegalFeatures)
        {
          Logger.logError("Could not generate the method/property " + externalPluginIFace.getFullyQualifiedName() + ":" + iFeatureInfo);
        }
      }
    }

    if (_illegalTypes.size() > 0)
    {
      throw new IllegalStateException("Errors during External Entity Code.  A plugin has illegal methods and must be fixed to only expose legal methods.");
    }
  }

  /**
   * Generates every remaining type in _types that is legal, non-null, and not an entity, typelist
   * or plugin type. It picks a generator per kind, then always appends the locale set, even when
   * no type qualifies.
   */
  public void generateTypes()
  {
    IType pluginRegistryType = TypeSystem.get(PluginRegistry.class);
    IType currentUserUtilType = TypeSystem.get(CurrentUserUtil.class);

    for (IType type : _types)
    {
      if (type != null &&
          ExternalEntityUtil.isLegalExternalType(type) &&
          ! (type instanceof IEntityType) &&
          ! (type instanceof ITypeList) &&
          ! _pluginTypes.contains(type))
      {
        IExternalCode externalType;
        // The two special types are checked before isInterface and isEnum so that they get their
        // dedicated generators whatever their kind.
        if (type.equals(pluginRegistryType))
        {
          externalType = new ExternalPluginRegistry();
        }
        else if (type.equals(currentUserUtilType))
        {
          externalType = new ExternalCurrentUserUtil();
        }
        else if (type.isInterface())
        {
          externalType = new ExternalType(type);
        }
        else if(type.isEnum())
        {
          externalType = new ExternalEnum(type);
        }
        else
        {
          externalType = new ExternalClass(type);
        }
        generate(externalType);
      }
    }
    // The locale set is not in _types, so it is added explicitly and counted in _numTypes like any
    // other type.
    generate(new ExternalLocaleSet());
  }

  /**
   * compile must run before writeCode and getIllegalFeatures, the same order used in the plugin,
   * typelist and entity loops.
   */
  private void generate(IExternalCode externalType)
  {
    externalType.compile();
    Logger.logInfo("Generating type for " + externalType.getPackage() + "." + externalType.getName());
    externalType.writeCode();
    _numTypes++;
    _illegalTypes.addAll(externalType.getIllegalFeatures());
  }

  public void generateTypelists()
  {
    // Iterables.filter keeps _types' alphabetical order while narrowing to typelists.
    for (ITypeList typeList : Iterables.filter(_types, ITypeList.class))
    {
      ExternalTypelistClass externalTypelist = new ExternalTypelistClass(typeList);
      externalTypelist.compile();
      Logger.logInfo("Generating typelist for " + externalTypelist.getPackage() + "." + externalTypelist.getName());
      externalTypelist.writeCode();
      _numTypelists++;
      _illegalTypes.addAll(externalTypelist.getIllegalFeatures());
    }
  }

  public void generateEntities()
  {
    for (IEntityType entityType : Iterables.filter(_types, IEntityType.class))
    {
      if (!InternalMethods.asIEntityTypeInternal(entityType).isAutoGenerated() && !entityType.equals(TypeSystem.get(KeyableBean.class)))
      {
        ExternalEntityClass externalClass = new ExternalEntityClass(entityType);
        externalClass.compile();
        Logger.logInfo("Generating entity for " + externalClass.getPackage() + "." + externalClass.getName());
        externalClass.writeCode();
        _numEntities++;
        _illegalTypes.addAll(externalClass.getIllegalFeatures());
      }
    }
  }

  public String getLongName()
  {
    return "External Code Generator for Entities, Types, and Plugins";
  }

  protected String getShortName()
  {
    return "ExternalGenerator";
  }

  protected void addOptions(Options options)
  {
    options.addOption(PRODUCT_NAME);
    options.addOption(OUTPUT_ROOT);
  }

  /**
   * Pulls both required option values by their short names and returns this same instance as the
   * tool to run.
   */
  protected ConfigTool createTool(CommandLine cmdLine)
  {
    String outputRoot = cmdLine.getOptionValue(OUTPUT_ROOT.getOpt());
    String productName = cmdLine.getOptionValue(PRODUCT_NAME.getOpt());
    configure(outputRoot, productName);
    return this;
  }

  /**
   * Stores both values and gives ExternalEntityUtil a new ExternalClassWriter rooted at
   * outputRoot.
   */
  public void configure(String outputRoot, String productName)
  {
    _productName = productName;
    _outputRoot = outputRoot;
    ExternalEntityUtil.setWriter(new ExternalClassWriter(_outputRoot));
  }

  /**
   * Builds the product class name by prefixing the upper-cased application code to the simple name
   * inside the full name; for example, app code "pc" turns ...external.TypeGraph into
   * ...external.PCTypeGraph. Any failure to load or instantiate it falls back to a plain
   * TypeGraph.
   */
  protected static TypeGraph getProductSpecificTypeGraph()
  {
    String productTypeGraphName = TypeGraph.class.getName();
    String typeGraphName = TypeGraph.class.getSimpleName();
    String productSpecGraphName = Version.getAppCode().toUpperCase() + typeGraphName;
    productTypeGraphName = productTypeGraphName.replace(typeGraphName, productSpecGraphName);
    TypeGraph typeGraph;

    try
    {
      Class<TypeGraph> prodTypeGraphClass = (Class<TypeGraph>) Class.forName(productTypeGraphName);
      typeGraph = prodTypeGraphClass.newInstance();
    }
    catch (Exception e)
    {
      Logger.logInfo("Cannot load product specific " + typeGraphName + ": " + productSpecGraphName + ", it is possible that one may not exist.  Loading the default value: " + typeGraphName);
      typeGraph = new TypeGraph();
    }
    return typeGraph;
  }

  /**
   * Overridable step; the default only preloads the graph's default types.
   */
  protected void initializeTypeGraph()
  {
    _typeGraph.preloadDefaultTypes();
  }

  private void createAndInitalizeTypeGraph()
  {
    _typeGraph = getProductSpecificTypeGraph();
    initializeTypeGraph();
  }

  private void printMsg(String target)
  {
    Logger.logInfo("==================================================================================");
    Logger.logInfo("Generating " + _productName + " external " + target + " source to " + _outputRoot);
    Logger.logInfo("==================================================================================");
  }

  /**
   * Logs, at debug level, each offending type in relative-name order with the Owner.feature lines
   * under it. An empty list still logs the header line.
   */
  private void printIllegalTypes(List<IFeatureInfo> illegalMethods)
  {
    Map<IType, Set<IFeatureInfo>> illegalMethodsByType = getIllegalMethodsByType(illegalMethods);

    StringBuilder msg = new StringBuilder();

    List<IType> illegalTypes = new ArrayList<IType>(illegalMethodsByType.keySet());
    sortByName(illegalTypes);

    msg.append("== ").append(ExternalEntityUtil.getProductPackage().toUpperCase()).append(" illegal types ==\n");
    for (IType illegalType : illegalTypes)
    {
      msg.append("=== ").append(illegalType.getRelativeName()).append(" ===\n");
      List<IFeatureInfo> illegalMethodsForType = new ArrayList<IFeatureInfo>(illegalMethodsByType.get(illegalType));
      sortByName(illegalMethodsForType);
      for (IFeatureInfo info : illegalMethodsForType)
      {
        msg.append("# ").append(info.getOwnersType().getRelativeName()).append(".").append(info.getName()).append("\n");
      }
    }
    msg.append("\n");
    Logger.logDebug(msg.toString());
  }

  /**
   * Files each feature under the type that made it illegal. A property goes under its own type
   * without a legality check. A method goes under its return type and under each illegal parameter
   * type, so one method can appear under several types. A constructor goes under each illegal
   * parameter type. Any other kind of feature is dropped.
   */
  private Map<IType, Set<IFeatureInfo>> getIllegalMethodsByType(List<IFeatureInfo> illegalMethods)
  {
    Map<IType, Set<IFeatureInfo>> illegalMethodsByType = new HashMap<IType, Set<IFeatureInfo>>();
    for (IFeatureInfo info : illegalMethods)
    {
      if (info instanceof IPropertyInfo)
      {
        IPropertyInfo prop = (IPropertyInfo) info;
        getIllegalMethods(illegalMethodsByType, prop.getFeatureType()).add(info);
      }
      else if (info instanceof IMethodInfo)
      {
        IMethodInfo method = (IMethodInfo) info;
        if (!ExternalEntityUtil.isLegalType(method.getReturnType()))
        {
          getIllegalMethods(illegalMethodsByType, method.getReturnType()).add(info);
        }
        for (IParameterInfo parameter : method.getParameters())
        {
          if (!ExternalEntityUtil.isLegalType(parameter.getFeatureType()))
          {
            getIllegalMethods(illegalMethodsByType, parameter.getFeatureType()).add(info);
          }
        }
      }
      else if (info instanceof IConstructorInfo)
      {
        IConstructorInfo construct = (IConstructorInfo) info;

        for (IParameterInfo parameter : construct.getParameters())
        {
          if (!ExternalEntityUtil.isLegalType(parameter.getFeatureType()))
          {
            getIllegalMethods(illegalMethodsByType, parameter.getFeatureType()).add(info);
          }
        }
      }
    }
    return illegalMethodsByType;
  }

  /**
   * Get-or-create: returns the existing set for the type, or registers and returns a new empty
   * one.
   */
  private Set getIllegalMethods(Map<IType, Set<IFeatureInfo>> illegalMethodsByType, IType type)
  {
    Set methods = illegalMethodsByType.get(type);
    if (methods == null)
    {
      methods = new HashSet();
      illegalMethodsByType.put(type, methods);
    }
    return methods;
  }

  /**
   * Picks the sort key from the first argument's kind, so each list must hold only types or only
   * features. Types sort by relative name and features by "Owner.name".
   */
  private void sortByName(List types)
  {
    Collections.sort(types, new Comparator()
    {
      public int compare(Object o, Object o1)
      {
        String s1;
        String s2;
        if (o instanceof IType)
        {
          s1 = ((IType) o).getRelativeName();
          s2 = ((IType) o1).getRelativeName();
        }
        else if (o instanceof IFeatureInfo)
        {
          s1 = ((IFeatureInfo) o).getOwnersType().getRelativeName() + "." + ((IFeatureInfo) o).getName();
          s2 = ((IFeatureInfo) o1).getOwnersType().getRelativeName() + "." + ((IFeatureInfo) o1).getName();
        }
        else
        {
          throw new IllegalArgumentException("Didn't expect " + o.getClass());
        }
        return s1.compareTo(s2);
      }
    });
  }
}
