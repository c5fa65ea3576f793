package com.elnovio.tools.flatten;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.pl.system.server.ModuleVersion;
import com.elnovio.tools.flatten.actions.ConcatFilesAction;
import com.elnovio.tools.flatten.actions.CopyAction;
import com.elnovio.tools.flatten.actions.ExportGosuAction;
import com.elnovio.tools.flatten.actions.FlatteningAction;
import com.elnovio.tools.flatten.actions.IgnoreAction;
import com.elnovio.tools.flatten.actions.MergePropertiesAction;
import com.elnovio.tools.flatten.actions.MergeServletsAction;
import com.elnovio.tools.flatten.actions.NonGeneratedGosuAction;
import com.elnovio.tools.flatten.actions.RuleAction;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flattens application configuration from the application modules and content jars to the specified target directory.
 * {@code ConfigFlattener} takes a set of application modules on disk and a set of content jars found on the
 * application classpath, and applies a set of rules to each of their source paths: files are copied, merged
 * (property files, tag lists, servlet definitions), ignored, or exported as Gosu source.
 * See {@link com.elnovio.tools.flatten} for further details.
 * <p>
 * During flattening {@code ConfigFlattener} collects a registry of the generated files, which can be stored to the
 * specified file. Files, modules and directories can be locked; locked entries are marked in the registry.
 * A registry line corresponding to a generated file has the following parts separated with an equality sign:
 * <ol>
 * <li>The generated relative file path
 * <li>Flags and properties specific to the file, individual items separated with an ampersand character:
 * <ul>
 * <li>{@code directory} set to {@code true} for locked directories
 * <li>{@code locked} set to {@code true} for locked files
 * <li>{@code modules} the comma separated names of the application modules the file was copied or merged from
 * </ul>
 * </ol>
 *
 * @see com.elnovio.tools.flatten
 */
public class ConfigFlattener
{
  /**
   * Log category is the CONFIG category with ".Flattener" appended.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger( LoggerCategory.CONFIG + ".Flattener" );

  private static final RuleAction CONFIG_DIR_ACTION = new RuleAction(
    // Display keys and other properties: merge properties files
    RuleAction.fileRule( ".*/display[a-zA-Z_]*.properties", MergePropertiesAction.DISPLAYKEYS ),
    RuleAction.fileRule( ".*/productmodel.display[a-zA-Z_]*.properties", MergePropertiesAction.DISPLAYKEYS ),
    RuleAction.fileRule( ".*/typelist[a-zA-Z_]*.properties", MergePropertiesAction.TYPELISTS ),
    RuleAction.fileRule( ".*\\.properties", MergePropertiesAction.JAVA ),

    // Special handling of various files

    // Concatenate tag lists from all modules
    RuleAction.fileRule( ".*/metadata/tags\\.lst", ConcatFilesAction.INSTANCE ),

    // Merge servlet definitions from all modules
    RuleAction.fileRule( ".*/servlets.xml", new MergeServletsAction() ),

    // Copy all other files

    RuleAction.anyFileRule( CopyAction.INSTANCE )
  );

  private static final RuleAction WEBRESOURCES_DIR_ACTION = new RuleAction(
    RuleAction.fileRule( "webresources/javascript/heatmap/BingMap.js", CopyAction.INSTANCE ),

    RuleAction.fileRule( "webresources/javascript.*", IgnoreAction.INSTANCE ),
    RuleAction.fileRule( "webresources/sass/icons/node_modules.*", IgnoreAction.INSTANCE ),

    RuleAction.anyFileRule( CopyAction.INSTANCE )
  );

  private static final RuleAction WEB_SOURCES_DIR_ACTION = new RuleAction(
    RuleAction.fileRule( "webSrc/ts/build.*", CopyAction.INSTANCE ),
    RuleAction.fileRule( "webSrc/ts/package.json", CopyAction.INSTANCE ),
    RuleAction.anyFileRule( IgnoreAction.INSTANCE )
  );

  private static final RuleAction MODULE_ROOT_ACTION = new RuleAction(
    // Gather configuration files
    RuleAction.directoryRule( "config", CONFIG_DIR_ACTION ),
    // Copy default directories
    RuleAction.directoryDefaultRule( "etc.*" ),
    RuleAction.directoryDefaultRule( "xsd.*" ),
    RuleAction.directoryDefaultRule( "sampledata.*" ),
    RuleAction.directoryDefaultRule( "generated" ),
    RuleAction.directoryRule( "webresources.*", WEBRESOURCES_DIR_ACTION ),
    RuleAction.directoryRule( "webSrc.*", WEB_SOURCES_DIR_ACTION ),
    RuleAction.directoryRule( ".+", IgnoreAction.INSTANCE ),
    // Copy product properties
    RuleAction.fileRule( "product.properties", CopyAction.INSTANCE ),
    // Ignore all other module root files
    RuleAction.fileRule( "[^/]+", IgnoreAction.INSTANCE ),
    // Copy remaining files
    RuleAction.anyFileRule( CopyAction.INSTANCE )
  );

  private static final RuleAction SOURCE_DIR_ACTION_ALL = new RuleAction(
    // Copy all sources
    RuleAction.anyFileRule( CopyAction.INSTANCE )
  );

  private static final RuleAction SOURCE_DIR_ACTION_DEFAULT = new RuleAction(
    // Export Gosu from modules
    RuleAction.fileRule( ".*\\.gsx?", ExportGosuAction.INSTANCE ),

    // pass-through mapping files and resources:
    //   - connectors mapping
    RuleAction.fileRule( ".*-type-mapping.*\\.xml", CopyAction.INSTANCE ),
    RuleAction.fileRule( ".*-data-mapping.*\\.xml", CopyAction.INSTANCE ),
    //   - address book messages
    RuleAction.fileRule( ".*AddressBookMessages\\.properties", CopyAction.INSTANCE ),

    // copy XSD files
    RuleAction.fileRule( ".*\\.xsd", CopyAction.INSTANCE ),
    // copy datatype filters
    RuleAction.fileRule( ".*\\.xsdi", CopyAction.INSTANCE ),
    // copy Gosu templates
    RuleAction.fileRule( ".*\\.gst", CopyAction.INSTANCE ),
    // copy Gosu external symbol tables
    RuleAction.fileRule( ".*\\.gx", CopyAction.INSTANCE ),
    // copy WSDL files
    RuleAction.fileRule( ".*\\.wsdl", CopyAction.INSTANCE ),
    // copy .wsc files
    RuleAction.fileRule( ".*\\.wsc", CopyAction.INSTANCE )
  );

  private static final RuleAction CONTENT_JAR_ACTION = new RuleAction(
    // Non-generated Gosu from content jars
    RuleAction.fileRule( ".*\\.gsx?", NonGeneratedGosuAction.INSTANCE ),

    // copy XSD files
    RuleAction.fileRule( ".*\\.xsd", CopyAction.INSTANCE ),
    // copy Gosu templates
    RuleAction.fileRule( ".*\\.gst", CopyAction.INSTANCE ),
    // copy Gosu external symbol tables
    RuleAction.fileRule( ".*\\.gx", CopyAction.INSTANCE ),
    // copy WSDL files
    RuleAction.fileRule( ".*\\.wsdl", CopyAction.INSTANCE ),
    // copy .wsc files
    RuleAction.fileRule( ".*\\.wsc", CopyAction.INSTANCE ),

    // Skip PCFC
    RuleAction.directoryRule( "gsrc/pcfc", IgnoreAction.INSTANCE )
  );

  private final List<SourcePath> _sourcePaths;
  private final boolean _clean;
  private final Path _targetDir;
  private final Path _registryFile;
  private final Set<String> _lockedModules;
  private final Set<String> _lockedFiles;
  private final Set<String> _lockedDirectories;

  /**
   * Initializes the {@code ConfigFlattener} instance.
   *
   * @param clean            {@code true} means that the contents of the target directory must be cleaned before
   *                         exporting the new configuration
   * @param targetDir        the target directory to export the configuration to
   * @param registryFile     the file to store the registry into, {@code null} if the registry file doesn't have to be
   *                         written
   * @param allGosu          {@code true} to copy all module sources as they are instead of exporting Gosu
   * @param modules          the application modules to export the configuration from in the order of being added to
   *                         application module set
   * @param moduleVersions   the versions of application content jars to export the configuration from
   * @param classPath        the application classpath
   * @param isModuleLocked   performs the check whether a module with the specified full name must be locked
   * @param lockedFiles      extra files specified to lock (empty if none locked extra)
   * @param lockedDirectores extra directories specified to lock (empty if none locked extra)
   */
  public ConfigFlattener( boolean clean, Path targetDir, Path registryFile, boolean allGosu,
                          List<Module> modules, Set<ModuleVersion> moduleVersions, List<String> classPath,
                          Predicate<String> isModuleLocked, Set<String> lockedFiles, Set<String> lockedDirectores )
  {
    _clean = clean;
    _targetDir = targetDir;
    _registryFile = registryFile;

    // With allGosu set, module sources are copied unchanged instead of going through the Gosu
    // export and file-type rules.
    FlatteningAction sourceDirAction = allGosu ? SOURCE_DIR_ACTION_ALL : SOURCE_DIR_ACTION_DEFAULT;
    // Content jar paths come before module paths, and both lists are reversed. Since fileCopied
    // keeps only the last module for a path, the registry credits a copied file to the first
    // module in the modules list that supplied it.
    _sourcePaths = Collections.unmodifiableList( Stream.concat(
      collectContentJarSourcePaths( modules, moduleVersions, classPath ),
      collectModuleSourcePaths( modules, sourceDirAction ) ).collect( Collectors.toList() ) );

    // Lock candidates are the fully qualified names of workspace modules plus the module names of
    // content jars. Only names accepted by isModuleLocked are kept.
    _lockedModules = Collections.unmodifiableSet( Stream.concat(
      modules.stream().map( Module::getSpec ).map( IModuleSpec::getFullyQualifiedName ),
      moduleVersions.stream().map( ModuleVersion::getModuleName ) )
      .filter( isModuleLocked )
      .collect( Collectors.toSet() ) );

    _lockedFiles = ImmutableSet.copyOf( lockedFiles );
    _lockedDirectories = ImmutableSet.copyOf( lockedDirectores );
  }

  private static Stream<SourcePath> collectModuleSourcePaths( List<Module> modules, FlatteningAction sourceDirAction )
  {
    return Lists.reverse( modules ).stream().flatMap( module -> {
        String moduleName = module.getSpec().getFullyQualifiedName();
        Path moduleDir = module.getDir().toPath();
        return Stream.concat(
          Stream.of( new SourcePath( moduleName, "", moduleDir, MODULE_ROOT_ACTION ) ),
          moduleName.equals( "pl-tools" ) ? Stream.empty()
            : Arrays.stream( module.getSpec().getSources() )
              .map( src -> {
                String prefix = src.getValue();
                // The source prefix names both the subdirectory read in the module and the
                // subdirectory written under the target.
                return new SourcePath( moduleName, prefix, moduleDir.resolve( prefix ), sourceDirAction );
              } )
        );
      }
    );
  }

  private static Stream<SourcePath> collectContentJarSourcePaths( List<Module> modules, Set<ModuleVersion> moduleVersions, List<String> classPath )
  {
    Map<String, String> expectedContentJarFileNames = collectContentJarFileNames( modules, moduleVersions );
    // Only classpath entries whose file name equals an expected content jar name are flattened,
    // and each is read from its "gsrc" directory.
    return Lists.reverse( classPath ).stream()
      .map( Paths::get )
      .filter( path -> expectedContentJarFileNames.containsKey( path.getFileName().toString() ) )
      .map( path -> new SourcePath(
        expectedContentJarFileNames.get( path.getFileName().toString() ),
        "gsrc",
        jarRoot( path ),
        CONTENT_JAR_ACTION ) );
  }

  private static Path jarRoot( Path path )
  {
    try
    {
      // The jar is opened as a zip file system and its root returned. The stream is collected in
      // the constructor, so an I/O failure leaves the constructor as an UncheckedIOException.
      return FileSystems.newFileSystem( path, (ClassLoader) null ).getPath( "/" );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Maps an expected jar file name to its module name. For example, module "x-content" at version
   * "1.0" maps "x-content-1.0.jar" to "x-content".
   */
  private static Map<String, String> collectContentJarFileNames( List<Module> modules, Set<ModuleVersion> moduleVersions )
  {
    Set<String> workspaceModuleNames = modules.stream().map( Module::getName ).collect( Collectors.toSet() );
    Map<String, String> result = new HashMap<>();
    for( ModuleVersion moduleVersion : moduleVersions )
    {
      String moduleName = moduleVersion.getModuleName();
      // Content modules that are also present as workspace modules are skipped, so they are taken
      // only from disk.
      if( !workspaceModuleNames.contains( moduleName ) && moduleName.endsWith( "-content" ) )
      {
        // Expected content jar file name: <module>-<version>.jar
        result.put( moduleName + "-" + moduleVersion.getVersion() + ".jar", moduleName );
      }
    }
    return result;
  }

  /**
   * Flattens application configuration to the target directory. The target directory will be cleaned prior to the
   * actual configuration export if {@code ConfigFlattener} was initialized with {@code clean} flag set.
   *
   * @throws IOException if an I/O error occurs during export
   */
  public void execute() throws IOException
  {
    LOGGER.info( "Initiating configuration flattening to the target directory: {}", _targetDir );

    if( _clean )
    {
      LOGGER.info( "Cleaning target directory." );
      // Cleaning runs before anything is written, so nothing from an earlier run remains.
      FileUtil.deleteDirectoryRecursively( _targetDir );
    }

    ConfigFlattenerContext context = new ConfigFlattenerContext();
    for( SourcePath sourcePath : _sourcePaths )
    {
      sourcePath.flatten( _targetDir, context );
    }
    // Locking must follow all flattening. The context rejects copies and merges once any lock call
    // is made, and moduleLocked reaches only files already recorded. Directories go last, so they
    // also lock entries added by fileLocked.
    _lockedFiles.forEach( context::fileLocked );
    _lockedModules.forEach( context::moduleLocked );
    _lockedDirectories.forEach( context::directoryLocked );

    // Create an empty directory to compile tests into.
    Files.createDirectories( _targetDir.resolve( "gtest" ) );

    // A null registry file means the registry is only built in memory and never written.
    if( _registryFile != null )
    {
      context.storeRegistry( _registryFile );
    }
  }

  /**
   * One root to flatten: the directory or jar root, the action that walks it, and the module name
   * the files are credited to.
   */
  private static class SourcePath
  {
    private final String _moduleName;
    private final String _prefix;
    private final Path _path;
    private final FlatteningAction _action;

    private SourcePath( String moduleName, String prefix, Path path, FlatteningAction action )
    {
      _moduleName = moduleName;
      _prefix = prefix;
      _path = path;
      _action = action;
    }

    private void flatten( Path targetDir, ConfigFlattenerContext context ) throws IOException
    {
      LOGGER.info( "Flattening configuration from {}", _path.toUri() );

      // An empty prefix is a module root, so its files map directly onto the target directory.
      Path target = _prefix.isEmpty() ? targetDir : targetDir.resolve( _prefix );
      try
      {
        _action.flatten( _prefix, _path, _moduleName, target, context );
      }
      finally
      {
        // A content jar root lives in its own zip file system, which is closed once flattened.
        if( _path.getFileSystem() != FileSystems.getDefault() )
        {
          _path.getFileSystem().close();
        }
      }
    }
  }

}
