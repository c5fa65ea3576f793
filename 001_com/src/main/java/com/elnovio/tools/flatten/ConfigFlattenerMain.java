/*
 * Command-line entry point that turns options into a ConfigFlattener run. addOptions registers the
 * option definitions, validateOptions copies the parsed values into instance fields, and doExecute
 * reads those fields, so validation must run first. doExecute picks the modules to flatten: either
 * gsrc (and optionally gtest) under one source directory, or the module path found at run time. It
 * gathers module versions and the class path only for content-jar runs, splits the locked
 * configuration keys into files and directories, and hands everything to ConfigFlattener.execute.
 */
package com.elnovio.tools.flatten;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.server.ModuleVersion;
import com.elnovio.pl.system.server.ModuleVersions;
import com.elnovio.pl.system.server.Version;

import gw.logging.LogLevel;
import gw.pl.logging.LoggerCategory;
import gw.pl.main.SimpleToolMain;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Predicate;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config Flattening Tool
 */
public class ConfigFlattenerMain extends SimpleToolMain {

    /**
     * Logs under the configuration category with a Flattener suffix; it is used when the
     * app-specific resource key class cannot be found.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggerCategory.CONFIG + ".Flattener");

    private static final Option CLEAN;
    private static final Option TARGET_DIRECTORY;
    private static final Option SOURCE_DIRECTORY;
    private static final Option ALL_GOSU;
    private static final Option ALL_GTEST;
    private static final Option REGISTRY_FILE;
    private static final Option INCLUDE_CONTENT_JARS;
    static {
        OptionBuilder.withDescription("clean target directory before flattening");
        CLEAN = OptionBuilder.create("clean");

        OptionBuilder.withDescription("target directory");
        OptionBuilder.hasArg();
        // Required, and validateOptions passes its value straight to Paths.get without a null
        // check.
        OptionBuilder.isRequired();
        TARGET_DIRECTORY = OptionBuilder.create("targetDirectory");

        OptionBuilder.withDescription("source directory");
        OptionBuilder.hasArg();
        SOURCE_DIRECTORY = OptionBuilder.create("sourceDirectory");

        OptionBuilder.withDescription("copy all gosu");
        ALL_GOSU = OptionBuilder.create("allGosu");

        OptionBuilder.withDescription("copy all gtest");
        ALL_GTEST = OptionBuilder.create("allGtest");

        OptionBuilder.withDescription("registry output file");
        OptionBuilder.hasArg();
        REGISTRY_FILE = OptionBuilder.create("registryFile");

        OptionBuilder.withDescription("include Gosu from content jars");
        INCLUDE_CONTENT_JARS = OptionBuilder.create("includeContentJars");
    }

    /**
     * the configuration flattening tool main method
     */
    public static void main(String[] args) throws Exception {
        LoggingSystemProvider.get().configureConsoleOnly(LogLevel.DEBUG);
        // The process exit code is the ordinal of the result enum that execute returns.
        System.exit(new ConfigFlattenerMain().execute(args).ordinal());
    }

    /**
     * Filled by validateOptions from the command line and read by doExecute; the optional path
     * fields stay null when their option is absent.
     */
    private boolean _clean;
    private Path _targetDirectory;
    private Path _sourceDirectory;
    private boolean _allGosu;
    private boolean _allGtest;
    private Path _registryFile;
    private boolean _includeContentJars;

    protected void addOptions(Options options) {
        super.addOptions(options);
        options.addOption(CLEAN);
        options.addOption(TARGET_DIRECTORY);
        options.addOption(SOURCE_DIRECTORY);
        options.addOption(ALL_GOSU);
        options.addOption(ALL_GTEST);
        options.addOption(REGISTRY_FILE);
        options.addOption(INCLUDE_CONTENT_JARS);
    }

    /**
     * Never rejects input: it records whether each flag is present, converts the path arguments,
     * and always returns true.
     */
    protected boolean validateOptions(CommandLine cmdLine) {
        _clean = cmdLine.hasOption(CLEAN.getOpt());

        _targetDirectory = Paths.get(cmdLine.getOptionValue(TARGET_DIRECTORY.getOpt()));

        if (cmdLine.hasOption(SOURCE_DIRECTORY.getOpt())) {
            _sourceDirectory = Paths.get(cmdLine.getOptionValue(SOURCE_DIRECTORY.getOpt()));
        }

        _allGosu = cmdLine.hasOption(ALL_GOSU.getOpt());
        _allGtest = cmdLine.hasOption(ALL_GTEST.getOpt());

        if (cmdLine.hasOption(REGISTRY_FILE.getOpt())) {
            _registryFile = Paths.get(cmdLine.getOptionValue(REGISTRY_FILE.getOpt()));
        }

        _includeContentJars = cmdLine.hasOption(INCLUDE_CONTENT_JARS.getOpt());

        return true;
    }

    protected void doExecute(final CommandLine cmdLine) throws Exception {

        ImmutableList<Module> modules;
        // With a source directory, the modules come from its gsrc folder, plus gtest only when
        // -allGtest is set; otherwise the module path found at run time is used.
        if (_sourceDirectory != null) {
            Module gsrcModule = simpleModule(_sourceDirectory, "gsrc");
            Module gtestModule = simpleModule(_sourceDirectory, "gtest");
            modules = _allGtest
                    ? ImmutableList.of(gsrcModule, gtestModule)
                    : ImmutableList.of(gsrcModule);
        }
        else {
            modules = ImmutableList.copyOf(ResourceLocatorFinder.get().getModulePath());
        }

        ImmutableSet<ModuleVersion> moduleVersions;
        ImmutableList<String> classPath;
        // Module versions and the JVM class path, split on the platform path separator, are passed
        // only when no source directory is given and -includeContentJars is set; in every other
        // case both are empty.
        if (_sourceDirectory == null && _includeContentJars) {
            moduleVersions = ImmutableSet.copyOf(ModuleVersions.get().getModuleVersions());
            classPath = ImmutableList.copyOf(System.getProperty("java.class.path").split(File.pathSeparator));
        }
        else {
            moduleVersions = ImmutableSet.of();
            classPath = ImmutableList.of();
        }

        // A module counts as locked unless its name ends with -content or solr; for example
        // "app-content" gives false and "platform" gives true.
        Predicate<String> isModuleLocked = moduleName ->
                !moduleName.endsWith("-content") && !moduleName.endsWith("solr");

        ImmutableSet.Builder<String> lockedFiles = ImmutableSet.builder();
        ImmutableSet.Builder<String> lockedDirectories = ImmutableSet.builder();
        // Runs before ConfigResourceKey.getAll() is read, so the app's key class has already been
        // initialized when the keys are listed.
        forceConfigResourceKeysToBeInitialized();
        for (ConfigResourceKey key : ConfigResourceKey.getAll()) {
            if (key.isLocked()) {
                String keyPath = key.getPath();
                String keyClassName = key.getClass().getName();

                // The key's runtime class name decides its kind: a name ending in FileKey goes to
                // the locked files, one ending in DirKey to the locked directories, and any other
                // locked key stops the run with an exception. Unlocked keys are skipped whatever
                // their class.
                if (keyClassName.endsWith("FileKey")) {
                    lockedFiles.add(keyPath);
                }
                else if (keyClassName.endsWith("DirKey")) {
                    lockedDirectories.add(keyPath);
                }
                else {
                    throw new IllegalStateException("ConfigResourceKey class name does not end with 'FileKey' " +
                            "or 'DirKey': " + keyClassName);
                }
            }
        }

        ConfigFlattener flattener = new ConfigFlattener(_clean, _targetDirectory,
                                                        _registryFile,
                                                        _allGosu, modules,
                                                        moduleVersions, classPath,
                                                        isModuleLocked,
                                                        lockedFiles.build(),
                                                        lockedDirectories.build());
        flattener.execute();
    }

    /**
     * Resolves the app-specific key class name from the app code and loads it with Class.forName,
     * which also initializes it; if that class is absent, PLConfigResourceKeys is initialized
     * instead.
     */
    private static void forceConfigResourceKeysToBeInitialized() {
        final String classNameTemplate = "com.elnovio.xx.system.config.XXConfigResourceKeys";
        String appCodeLowerCase;
        try {
            appCodeLowerCase = Version.getAppCode();
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot determine app code in order to initialize resource keys", e);
        }

        // Only a code of exactly two lowercase letters is accepted, since it is spliced into a
        // package name and into an upper-cased class prefix.
        if (!appCodeLowerCase.matches("[a-z]{2}")) {
            throw new IllegalStateException("App code [" + appCodeLowerCase + "] is not two lowercase letters as expected");
        }

        // The lowercase xx is replaced first, then XX with the upper-cased code; for code "ab" the
        // result is com.elnovio.ab.system.config.ABConfigResourceKeys.
        String appClassName = classNameTemplate.replace("xx", appCodeLowerCase).replace("XX", appCodeLowerCase.toUpperCase());

        try {
            Class.forName(appClassName);
        }
        catch (ClassNotFoundException e) {
            LOGGER.info("Cannot find {}, initializing PLConfigResourceKeys instead", appClassName);
            try {
                Class.forName(PLConfigResourceKeys.class.getName());
            }
            catch (ClassNotFoundException e1) {
                // PLConfigResourceKeys is referenced at compile time here, so failing to find it
                // by name is treated as impossible.
                throw new AssertionError(e1);
            }
        }
    }

    protected String getName() {
        return "Acme Configuration Flattener";
    }

    /**
     * Builds a Module rooted at moduleDir with no dependencies, named after the directory's last
     * path element, with one source entry per given folder name. For /work/app with gsrc and
     * gtest, it yields module app with sources gsrc and gtest. The module is not an include
     * module, and its fully qualified name equals its plain name.
     */
    static Module simpleModule(Path moduleDir, String... sourceDirNames) {
        String name = moduleDir.getFileName().toString();
        IModuleDependencySpec[] deps = new IModuleDependencySpec[0];
        IModuleSrcSpec[] sources = Arrays.stream(sourceDirNames)
                .map(sourceDirName -> (IModuleSrcSpec)() -> sourceDirName)
                .toArray(IModuleSrcSpec[]::new);
        return new Module(moduleDir.toFile(), new IModuleSpec() {
            public IModuleDependencySpec[] getDependencies() {
                return deps;
            }

            @Override
            public IModuleSrcSpec[] getSources() {
                // Returns a copy, so callers cannot change the array this module shares across
                // calls.
                return sources.clone();
            }

            public String getName() {
                return name;
            }

            public boolean isIncludeModule() {
                return false;
            }

            @Override
            public String getFullyQualifiedName() {
                return name;
            }
        });
    }
}
