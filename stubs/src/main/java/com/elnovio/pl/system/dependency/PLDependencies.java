// Stand-in for the platform's holder of its services: the plugin configuration that InitTab sets at
// runlevel SHUTDOWN, the application's languages and the checksum of its data model, the security
// manager (nothing to start here), permission keys and handlers, the display keys, the PCF
// service over the application's PCF files, the caches of the integration schemas and Swagger
// documents, the library manager caller a test installs and the system clock.
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.MetadataChecksumCalculator;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.rule.LibraryManagerCaller;
import com.elnovio.pl.system.security.ApplicationPermissionKeys;
import com.elnovio.pl.system.security.SecurityHandlerMap;
import com.elnovio.pl.system.util.DefaultSystemClock;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.web.config.expression.DefaultLocaleDisplayKeys;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.web.config.service.PCFServiceImpl;

public final class PLDependencies {
  private static final Languages LANGUAGES = new LanguagesImpl();
  private static final Startable GW_SECURITY_MANAGER = () -> {
  };
  private static final ApplicationPermissionKeys APPLICATION_PERMISSION_KEYS = new ApplicationPermissionKeys();
  private static final SecurityHandlerMap SECURITY_HANDLER_MAP = new SecurityHandlerMap();
  private static PluginConfig _pluginConfig;
  private static MetadataChecksumCalculator _metadataChecksumCalculator;
  private static PCFService _pcfService;
  private static ConfigFileAccess _pcfServiceAccess;
  private static DefaultLocaleDisplayKeys _locales;
  private static JsonSchemaCacheImpl _jsonSchemaCache;
  private static SwaggerSchemaCacheImpl _swaggerSchemaCache;
  private static ConfigFileAccess _localesAccess;
  private static LibraryManagerCaller _libraryManagerCaller;
  private static SystemClock _systemClock = new DefaultSystemClock();

  private PLDependencies() {
  }

  /** The security manager; it has nothing to start here, as the tools read roles from their files. */
  public static Startable getGWSecurityManager() {
    return GW_SECURITY_MANAGER;
  }

  public static ApplicationPermissionKeys getApplicationPermissionKeys() {
    return APPLICATION_PERMISSION_KEYS;
  }

  public static SecurityHandlerMap getSecurityHandlerMap() {
    return SECURITY_HANDLER_MAP;
  }

  /** The PCF service of the application in use; its files are read on the first call. */
  public static synchronized PCFService getPCFService() {
    if (_pcfService == null || _pcfServiceAccess != ConfigFileAccess.INSTANCE.get()) {
      _pcfServiceAccess = ConfigFileAccess.INSTANCE.get();
      _pcfService = PCFServiceImpl.loadFromModules();
    }
    return _pcfService;
  }

  /** The display keys of the application in use; they are read on the first call. */
  public static synchronized DefaultLocaleDisplayKeys getLocales() {
    if (_locales == null || _localesAccess != ConfigFileAccess.INSTANCE.get()) {
      _localesAccess = ConfigFileAccess.INSTANCE.get();
      _locales = new DefaultLocaleDisplayKeys(_localesAccess);
    }
    return _locales;
  }

  public static synchronized PluginConfig getPluginConfig() {
    return _pluginConfig;
  }

  public static synchronized void setPluginConfig(PluginConfig pluginConfig) {
    _pluginConfig = pluginConfig;
  }

  /** Whether the services are fixed; nothing fixes them in the tools, so each may be set. */
  public static boolean locked() {
    return false;
  }

  public static synchronized SystemClock getSystemClock() {
    return _systemClock;
  }

  public static synchronized void setSystemClock(SystemClock systemClock) {
    _systemClock = systemClock;
  }

  public static synchronized void setLibraryManagerCaller(LibraryManagerCaller libraryManagerCaller) {
    _libraryManagerCaller = libraryManagerCaller;
  }

  /** The cache of the integration schemas; null until JsonSchemaCacheImpl.init sets it. */
  public static synchronized JsonSchemaCacheImpl getJsonSchemaCache() {
    return _jsonSchemaCache;
  }

  public static synchronized void setJsonSchemaCache(JsonSchemaCacheImpl jsonSchemaCache) {
    _jsonSchemaCache = jsonSchemaCache;
  }

  /** The cache of the REST APIs' Swagger documents; null until SwaggerSchemaCacheImpl.init sets it. */
  public static synchronized SwaggerSchemaCacheImpl getSwaggerSchemaCache() {
    return _swaggerSchemaCache;
  }

  public static synchronized void setSwaggerSchemaCache(SwaggerSchemaCacheImpl swaggerSchemaCache) {
    _swaggerSchemaCache = swaggerSchemaCache;
  }

  public static Languages getLanguages() {
    return LANGUAGES;
  }

  public static synchronized MetadataChecksumCalculator getMetadataChecksumCalculator() {
    if (_metadataChecksumCalculator == null) {
      _metadataChecksumCalculator = new MetadataChecksumCalculator();
    }
    return _metadataChecksumCalculator;
  }

}
