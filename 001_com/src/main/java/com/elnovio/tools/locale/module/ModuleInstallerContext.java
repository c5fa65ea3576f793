/*
 * Holds process-wide static state for a localized module install, upgrade or uninstall: directory
 * handles under the application root, the module archive, the parsed module models, version
 * strings and upgrade settings. One of the three initializers must run first. Each one resolves
 * the root and its modules/configuration folders, opens the module archive as a directory, and
 * builds LocalizedModule, an optional AppLocalizedModule and a ConfigurationModule. It then sets
 * the initialized flag, so later initializer calls do nothing until clear closes the models' zips
 * and resets the fields.
 */
package com.elnovio.tools.locale.module;

import com.google.common.base.Preconditions;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.modules.path.EnvironmentDetector;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.locale.module.step.InstallType;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveAction;
import com.elnovio.tools.locale.module.util.cfa.ModuleFileAccess;
import com.elnovio.tools.locale.module.util.cfa.ModuleFileAccessProdImpl;
import com.elnovio.tools.locale.module.util.cfa.ModuleFileAccessTestingImpl;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.Properties;

/**
 * The ModuleInstallerContext class implements the context for the ModuleInstaller install or uninstall operation.
 * It contains context information and resources used by various operations.
 */
public class ModuleInstallerContext {

    /**
     * The module archive viewed as a directory through JarFileDirectoryImpl; _moduleFileIFile
     * holds the same archive as a plain file.
     */
    private static IDirectory _moduleFile;
    private static IDirectory _rootDirectory;
    private static IDirectory _moduleRoot;
    private static IDirectory _customerModule;
    private static IDirectory _ideaDirectory;
    private static IDirectory _stagingDirectory;

    /**
     * Copied from Version during initialization, and used to build the archive and reinstaller
     * file names.
     */
    private static String _applicationCode;
    private static String _applicationVersion;
    private static String _platformVersion;
    private static String _localizedModuleName;

    private static IFile _moduleFileIFile;
    private static LocalizedModule _localizedModule;
    private static AppLocalizedModule _appLocalizedModule;
    private static ConfigurationModule _configModule;
    private static ModuleFileAccess _mfa;
    private static InstallType _installType;
    /**
     * Loaded from upgrade.properties only on the upgrade paths (and for INSTALL in the first test
     * initializer); on every other path it stays null.
     */
    private static Properties _upgradeSettings;
    /**
     * Set from the resolve-conflicts property; it remains null when upgrade.properties was not
     * loaded.
     */
    private static ResolveAction _resolveConflicts;

    /**
     * Guards the initializers against re-running; it is set only after every check and assignment
     * succeeds.
     */
    private static boolean _initialized;

    private static final String CONFIGURATION_DIRECTORY = "configuration";
    private static final String IDEA_DIRECTORY = ".idea";

    /**
     * Resolved relative to the application root directory.
     */
    private static final String UPGRADE_PROPERTIES_PATH = "modules/ant/upgrade.properties";



    /**
     * All state and methods are static, so instances are only made by subclasses.
     */
    protected ModuleInstallerContext() {
    }

    /**
     * Initialization for testing. Both root and the install file locations can be overridden.
     * @throws IOException
     * @throws ParseException
     */
    public static synchronized void initTestEnv(File moduleFile, File appRoot, InstallType type) throws IOException, ParseException {
        // Once initialized, further calls are ignored even with different arguments, until clear
        // runs.
        if (!_initialized) {
            PLLoggerCategory.GLOBALIZATION_INSTALLER.info(type + " Localized Module");

            Preconditions.checkNotNull(moduleFile);

            _installType = type;
            _rootDirectory = IResourceUtil.toIDirectory(appRoot);
            _moduleFile = new JarFileDirectoryImpl(moduleFile);
            // Layout derived from appRoot; for example, appRoot /app gives /app/.idea,
            // /app/modules and /app/modules/configuration.
            _ideaDirectory = _rootDirectory.dir(IDEA_DIRECTORY);
            _moduleRoot = _rootDirectory.dir("modules");
            _customerModule = _moduleRoot.dir(CONFIGURATION_DIRECTORY);

            // Unlike init, this test path loads upgrade.properties for INSTALL as well as UPGRADE.
            if (type == InstallType.UPGRADE || type == InstallType.INSTALL) {
                _upgradeSettings = new Properties();
                IFile propFile = _rootDirectory.file(UPGRADE_PROPERTIES_PATH);
                // The reader is closed by try-with-resources, and any IOException while opening or
                // loading propagates to the caller with _initialized still false.
                try (Reader propReader = FileUtil.getFileReader(propFile.toJavaFile())) {  //NOPMD
                    _upgradeSettings.load(propReader);

                    // The staging directory is mandatory; if it is absent, a ParseException at
                    // offset 0 aborts initialization.
                    String stagingDirPath = getUpgradeProperty("upgrader.localized.staging.dir");
                    if (stagingDirPath == null) {
                        throw new ParseException("upgrader.localized.staging.dir was not defined in upgrade.properties", 0);
                    }
                    File stagingDirFile = new File(stagingDirPath);
                    _stagingDirectory = IResourceUtil.toIDirectory(stagingDirFile);
                    // A missing resolve-conflicts property maps to CUSTOMER in
                    // setResolveConflicts.
                    setResolveConflicts(getUpgradeProperty("upgrader.localized.resolve.conflicts"));
                }
            }

            // These existence checks run after the properties are loaded, so a broken
            // upgrade.properties fails before a missing directory is reported.
            Preconditions.checkNotNull(_installType, "Install type cannot be null");
            Preconditions.checkArgument(_rootDirectory.exists(), "Root directory not found");
            Preconditions.checkArgument(_moduleRoot.exists(), "Module root not found");
            Preconditions.checkArgument(_customerModule.exists(), "Configuration module not found");
            Preconditions.checkArgument(_moduleFile.exists(), "Localized module not found");

            // The module's own name, read from the archive, decides which folder under modules
            // counts as its installed copy.
            _localizedModule = new LocalizedModule(_moduleFile, _installType);
            _moduleFileIFile = IResourceUtil.toIFile(moduleFile);
            Preconditions.checkNotNull(_localizedModule);
            _localizedModuleName = _localizedModule.getName();
            // An AppLocalizedModule exists only when modules/<name> is already present, for
            // example from an earlier install. Otherwise it stays null until
            // ensureAppLocalizedModule creates it.
            if (_moduleRoot.dir(_localizedModuleName).exists()) {
                _appLocalizedModule = new AppLocalizedModule(_moduleRoot.dir(_localizedModuleName));
            } else {
                _appLocalizedModule = null;
            }
            _configModule =  new ConfigurationModule(_customerModule);
            // Install and upgrade pass the module name here, whereas the uninstall paths call the
            // no-argument form and then add the localized module explicitly.
            _configModule.autoSetReferenceModules(_localizedModuleName);

            _applicationCode = Version.getAppCode();
            _applicationVersion = Version.getAppVersion();
            _platformVersion = Version.getPlatformVersion();

            // Tests get the testing file-access implementation, while init installs the production
            // one.
            _mfa = new ModuleFileAccessTestingImpl();
            _initialized = true;
        }
    }


    /**
     * Uninstall initialization for testing. The root location can be overridden.
     */
    public static synchronized void initTestEnv(String localizedModuleName, File appRoot) {
        // Uninstall test setup: the module name is given directly instead of being read from the
        // archive.
        if (!_initialized) {
            PLLoggerCategory.GLOBALIZATION_INSTALLER.info("UNINSTALL Localized Module");

            _installType = InstallType.UNINSTALL;
            _rootDirectory = IResourceUtil.toIDirectory(appRoot);
            _ideaDirectory = _rootDirectory.dir(IDEA_DIRECTORY);
            _moduleRoot = _rootDirectory.dir("modules");
            _customerModule = _moduleRoot.dir(CONFIGURATION_DIRECTORY);
            _localizedModuleName = localizedModuleName;

            Preconditions.checkNotNull(_installType);
            Preconditions.checkArgument(_rootDirectory.exists());
            Preconditions.checkArgument(_moduleRoot.exists());
            Preconditions.checkArgument(_customerModule.exists());

            // The archive is expected as modules/<name>.zip; for example, the name foo resolves to
            // modules/foo.zip, which must exist.
            _moduleFileIFile = _moduleRoot.file(_localizedModuleName + ".zip");
            Preconditions.checkArgument(_moduleFileIFile.exists());

            _moduleFile = new JarFileDirectoryImpl(_moduleFileIFile.toJavaFile());
            Preconditions.checkArgument(_moduleFile.exists());

            _localizedModule = new LocalizedModule(_moduleFile, InstallType.UNINSTALL);
            Preconditions.checkNotNull(_localizedModule);
            if (_moduleRoot.dir(_localizedModuleName).exists()) {
                _appLocalizedModule = new AppLocalizedModule(_moduleRoot.dir(_localizedModuleName));
            } else {
                _appLocalizedModule = null;
            }
            _configModule =  new ConfigurationModule(_customerModule);
            // The configuration module takes the default references and then the localized module
            // being removed.
            _configModule.autoSetReferenceModules();
            _configModule.addReferenceModule(_localizedModule);

            _applicationCode = Version.getAppCode();
            _applicationVersion = Version.getAppVersion();
            _platformVersion = Version.getPlatformVersion();

            _mfa = new ModuleFileAccessTestingImpl();
            _initialized = true;
        }
    }


    /**
     * Main initialization.
     * @throws IOException
     * @throws ParseException
     */
    public static synchronized void init(String moduleFileName, InstallType type) throws IOException, ParseException {
        // Production entry point; a repeated call after success is ignored until clear.
        if (!_initialized) {

            PLLoggerCategory.GLOBALIZATION_INSTALLER.info(type + " Localized Module");

            Preconditions.checkNotNull(moduleFileName);

            // The application root is detected from the environment instead of being passed in.
            final EnvironmentDetector detector = new EnvironmentDetector();
            final File appRoot = detector.getApplicationRootFolder();

            _installType = type;
            _rootDirectory = IResourceUtil.toIDirectory(appRoot);
            _ideaDirectory = _rootDirectory.dir(IDEA_DIRECTORY);
            _moduleRoot = _rootDirectory.dir("modules");
            _customerModule = _moduleRoot.dir(CONFIGURATION_DIRECTORY);

            Preconditions.checkArgument(_rootDirectory.exists());
            Preconditions.checkArgument(_moduleRoot.exists());
            Preconditions.checkArgument(_customerModule.exists());

            // For uninstall, moduleFileName is a bare name resolved to modules/<name>.zip.
            // Otherwise it is a path relative to the root, so foo becomes modules/foo.zip for
            // uninstall but <root>/foo for install.
            if (type == InstallType.UNINSTALL) {
                _moduleFileIFile = _moduleRoot.file(moduleFileName + ".zip");
                if (!_moduleFileIFile.exists()) {
                    throw new FileNotFoundException("The file " + moduleFileName +
                            ".zip doesn't exist under the module directory. The file is required for un-installation.");
                }
            } else {
                _moduleFileIFile = _rootDirectory.file(moduleFileName);
                if (!_moduleFileIFile.exists()) {
                    throw new FileNotFoundException("The installation file " + moduleFileName +
                            " doesn't exist under the application root directory");
                }
                // Only UPGRADE loads properties here; INSTALL leaves the upgrade settings, staging
                // directory and conflict mode null.
                if (type == InstallType.UPGRADE) {
                    _upgradeSettings = new Properties();
                    IFile propFile = _rootDirectory.file(UPGRADE_PROPERTIES_PATH);
                    try (Reader propReader = FileUtil.getFileReader(propFile.toJavaFile())) {  //NOPMD

                        _upgradeSettings.load(propReader);

                        String stagingDirPath = getUpgradeProperty("upgrader.localized.staging.dir");
                        if (stagingDirPath == null) {
                            throw new ParseException("upgrader.localized.staging.dir was not defined in upgrade.properties", 0);
                        }
                        File stagingDirFile = new File(stagingDirPath);
                        _stagingDirectory = IResourceUtil.toIDirectory(stagingDirFile);
                        setResolveConflicts(getUpgradeProperty("upgrader.localized.resolve.conflicts"));
                    }
                }
            }

            // The archive is opened only after its file was confirmed to exist above.
            _moduleFile = new JarFileDirectoryImpl(_moduleFileIFile.toJavaFile());
            Preconditions.checkArgument(_moduleFile.exists());

            _localizedModule = new LocalizedModule(_moduleFile, _installType);
            Preconditions.checkNotNull(_localizedModule);
            _localizedModuleName = _localizedModule.getName();
            if (_moduleRoot.dir(_localizedModuleName).exists()) {
                _appLocalizedModule = new AppLocalizedModule(_moduleRoot.dir(_localizedModuleName));
            } else {
                _appLocalizedModule = null;
            }
            _configModule =  new ConfigurationModule(_customerModule);
            // Reference setup mirrors the test initializers: uninstall adds the module explicitly,
            // and the other types pass its name.
            if (type == InstallType.UNINSTALL) {
                _configModule.autoSetReferenceModules();
                _configModule.addReferenceModule(_localizedModule);                
            } else {
                _configModule.autoSetReferenceModules(_localizedModuleName);
            }

            _applicationCode = Version.getAppCode();
            _applicationVersion = Version.getAppVersion();
            _platformVersion = Version.getPlatformVersion();

            _mfa = new ModuleFileAccessProdImpl();
            _initialized = true;
        }
    }

    /**
     * Getters that check _initialized throw IllegalArgumentException when called before an
     * initializer or after clear.
     */
    public static IDirectory getCustomerModule() {
        Preconditions.checkArgument(_initialized);

        return _customerModule;
    }

    /**
     * Not guarded by the flag, so it returns null before initialization.
     */
    public static ConfigurationModule getConfigModule() {
        return _configModule;
    }

    public static IDirectory getRootDirectory() {
        Preconditions.checkArgument(_initialized);

        return _rootDirectory;
    }

    public static IDirectory getModuleRoot() {
        Preconditions.checkArgument(_initialized);

        return _moduleRoot;
    }

    public static IDirectory getModuleFile() {
        Preconditions.checkArgument(_initialized);

        return _moduleFile;
    }

    public static String getApplicationCode() {
        Preconditions.checkArgument(_initialized);

        return _applicationCode;
    }

    public static String getApplicationVersion() {
        Preconditions.checkArgument(_initialized);

        return _applicationVersion;
    }

    public static String getPlatformVersion() {
        Preconditions.checkArgument(_initialized);

        return _platformVersion;
    }

    public static LocalizedModule getLocalizedModule() {
        Preconditions.checkArgument(_initialized);

        return _localizedModule;
    }

    public static IFile getLocalizedModuleFile() {
        Preconditions.checkArgument(_initialized);

        return _moduleFileIFile;
    }

    public static IDirectory getIDEADirectory() {
        Preconditions.checkArgument(_initialized);

        return _ideaDirectory;
    }

    /**
     * Not guarded by the flag; it returns null before initialization, and tests and production get
     * different implementations.
     */
    public static ModuleFileAccess getMFA() {
        return _mfa;
    }

    public static InstallType getInstallType() {
        Preconditions.checkArgument(_initialized);

        return _installType;
    }

    /**
     * Callers must be on a path that loaded upgrade.properties, because otherwise _upgradeSettings
     * is null.
     */
    public static String getUpgradeProperty(String prop) {
        return _upgradeSettings.getProperty(prop);
    }

    /**
     * Not guarded by the flag; it holds the archive's module name, or the name passed to the
     * uninstall test initializer.
     */
    public static String getLocalizedModuleName() {
        return _localizedModuleName;
    }

    /**
     * Non-null only after upgrade.properties was loaded with a staging path.
     */
    public static IDirectory getStagingDirectory() {
        return _stagingDirectory;
    }

    public static ResolveAction getResolveConflicts() {
        return _resolveConflicts;
    }

    /**
     * May be null when the module folder did not exist at initialization; ensureAppLocalizedModule
     * fills it in.
     */
    public static AppLocalizedModule getAppLocalizedModule() {
        return _appLocalizedModule;
    }

    /**
     * Method ensureAppLocalizedModule.
     * @ensures Ensures that app localized module is initialized in members
     */
    public static synchronized void ensureAppLocalizedModule(boolean forceRefresh) {
        // Creates the model from modules/<name>; getModuleRoot requires initialization, so this
        // throws if called first.
        if (_appLocalizedModule == null)  {
            _appLocalizedModule = new AppLocalizedModule(
                    ModuleInstallerContext.getModuleRoot().dir(_localizedModuleName));
        }
        else if (forceRefresh) {
            // Only an existing model is refreshed; a newly created one is not refreshed again.
            _appLocalizedModule.refresh();
        }
    }

    /**
     * Matching is case-sensitive: "elnovio" gives ELNOVIO and "manual" gives MANUAL, while null or
     * any other value, such as "Manual", gives CUSTOMER.
     */
    public static void setResolveConflicts(String strResolve) {
        // default is customer
        if (strResolve == null) {
            _resolveConflicts = ResolveAction.CUSTOMER;
            return;
        }
        switch (strResolve) {
            case "elnovio":  _resolveConflicts = ResolveAction.ELNOVIO;          
                break;
            case "manual": _resolveConflicts = ResolveAction.MANUAL;
                break;
            default: _resolveConflicts = ResolveAction.CUSTOMER;
                break;
        }
    }

    /**
     * For name foo and version 10.0 this gives modules/foo_config_archive-10.0.zip; note the
     * underscore here against the hyphen in the module archive name.
     */
    public static IFile getArchivedConfigZipFile() {
        final String fileName = _localizedModuleName + "_config_archive-" + _applicationVersion + ".zip";
        return _moduleRoot.file(fileName);
    }

    /**
     * For name foo and version 10.0 this gives modules/foo-module-archive-10.0.zip.
     */
    public static IFile getArchivedModuleZipFile() {
        final String fileName = _localizedModuleName + "-module-archive-" + _applicationVersion + ".zip";
        return _moduleRoot.file(fileName);
    }

    /**
     * Reads through the getters, and getApplicationVersion checks the flag, so this throws before
     * initialization, unlike the neighbouring name builders.
     */
    public static IFile getReinstallerZipFile() {
        final String reInstallerName = ModuleInstallerContext.getLocalizedModuleName() + "-reinstaller-"
                        + ModuleInstallerContext.getApplicationVersion() + ".zip";
        return _moduleRoot.file(reInstallerName);
    }

    /**
     * This is the same modules/<name>.zip location the uninstall paths read the archive from.
     */
    public static IFile getInstallerZipFile() {
        final String fileName = _localizedModuleName + ".zip";
        return _moduleRoot.file(fileName);
    }

    /**
     * This is the directory whose presence decides whether an AppLocalizedModule is built.
     */
    public static IDirectory getInstalledModuleDirectory() {
        return _moduleRoot.dir(_localizedModuleName);
    }

    /**
     * Method clear.
     * @ensures Ensures that all members are cleared and set to null
     */
    public static synchronized void clear(){

        // Each model closes its open zips before its reference is dropped; the null checks let
        // clear run before initialization or twice.
        if (_localizedModule != null) {
            _localizedModule.closeAllZips();
            _localizedModule = null;
        }
        if (_appLocalizedModule != null) {
            _appLocalizedModule.closeAllZips();
            _appLocalizedModule = null;
        }
        if (_configModule != null) {
            _configModule.closeAllZips();
            _configModule = null;
        }

        _moduleFile = null;
        _rootDirectory = null;
        _moduleRoot = null;
        _customerModule = null;
        _ideaDirectory = null;
        _stagingDirectory = null;

        _applicationCode = null;
        _applicationVersion = null;
        _platformVersion = null;
        _localizedModuleName = null;

        _moduleFileIFile = null;
        _installType = null;

        _upgradeSettings = null;
        _resolveConflicts = null;
        // Reset last so that the next initializer call performs a full setup again.
        _initialized = false;
    }
}
