/*
 * Runs a configuration tool from the command line in a fixed sequence. execute parses arguments
 * with Commons CLI and either prints help or asks the subclass for a ConfigTool. setUpAndRunTool
 * then initializes Gosu and the server while console logging is quieted, runs the tool, and in
 * every case sets the runlevel back to NONE. The InitTab callback from getCallback disables plugin
 * verification when ELNOVIO_STARTUP is entered and installs an in-memory H2 database configuration
 * when SHUTDOWN is entered. Subclasses supply the options, the tool, its short name and, if they
 * choose, the required runlevel.
 */
package com.elnovio.tools;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfigurationTestUtil;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.integration.plugins.ConfigToolPluginUtil;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.api.system.server.Runlevel;
import gw.config.Registry;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.TypeSystem;
import gw.logging.LogLevel;
import gw.pl.exception.GWLifecycleException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

/**
 * Base entry point for a config tool: parses the command line, initializes Gosu
 * and the server, then runs the tool.
 */
public abstract class ConfigToolMain {

  /**
   * execute replaces this with a fresh instance on each call, so the constructor's copy is not the
   * one the command line is parsed against.
   */
  private Options _options = new Options();
  private static final Option HELP_OPT;

  /**
   * fixSystemConfig parses this inline configuration; the jdbc:h2:mem URL keeps the database in
   * memory only.
   */
  private static final String H2_DB_CONFIG_XML = "<database name=\"ElnovioToolsDatabase\" dbtype=\"h2\" printcommands=\"false\" checker=\"false\">\n" +
    "  <dbcp-connection-pool jdbc-url=\"jdbc:h2:mem:gwtool\" max-wait=\"30000\"/>\n" +
    "</database>";

  static {
    // OptionBuilder holds its settings in static state until create is called, so the description
    // has to be set right before create in this one initializer.
    OptionBuilder.withDescription("print this message");
    HELP_OPT = OptionBuilder.create("help");
  }


  public ConfigToolMain() {
    _options.addOption(HELP_OPT);
  }

  /**
   * Subclasses override this to add command line options.
   */
  protected void addOptions(Options options) {
  }

  /**
   * Subclasses implement this to create the tool instance based on the specified command line.
   */
  protected abstract ConfigTool createTool(CommandLine cmdLine);

  /**
   * Subclasses implement this to return the short name of the tool, shown in the help output.
   */
  protected abstract String getShortName();

  public void execute(String[] args) throws Throwable {

    ClasspathHelper.restoreJavaClassPath();

    // A fresh Options per call means addOptions adds the subclass options once per execution, not
    // once more on each repeated call.
    _options = new Options();
    _options.addOption(HELP_OPT);
    addOptions(_options);

    boolean printHelp = false;

    CommandLineParser parser = new BasicParser();
    try {
      CommandLine cmdLine = parser.parse(_options, args);

      if (_options.getRequiredOptions().size() > 0 && cmdLine.getOptions().length == 0) {
        printHelp = true;
      }

      if (cmdLine.hasOption(HELP_OPT.getOpt())) {
        printHelp = true;
      }

      if (!printHelp) {
        // Config file access is set up only if nothing has done so yet, and before createTool, so
        // the tool is created with it in place.
        if (ConfigFileAccess.INSTANCE.get() == null) {
          ConfigFileAccess.init();
        }
        ConfigTool tool = createTool(cmdLine);
        setUpAndRunTool(tool);
      }
    } catch (ParseException e) {
      // A parse failure prints its reason and falls through to the help output below instead of
      // propagating.
      System.err.println("Parsing failed.  Reason: " + e.getMessage());
      printHelp = true;
    }

    if (printHelp) {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(getShortName(), _options);
    }

  }

  private void setUpAndRunTool(ConfigTool tool) throws Exception {
    System.out.println("--- " + tool.getLongName() + " ---");
    System.out.println("");
    System.out.println("--- Initializing ---");
    System.out.println("");

    try {
      // The inner finally restores logging even if Gosu or server initialization throws, so the
      // tool and any error output run at info level.
      disableLogging();
      try {
        initializeGosu();
        initServer();
      } finally {
        enableLogging();
      }

      System.out.println("--- Initialization Finished ---");
      System.out.println("");

      // The tool runs only after initialization succeeded; any exception from it propagates once
      // the outer finally has torn down.
      tool.runTool();
    }
    finally
    {
      try
      {
        // The pool is closed only when the server got past SHUTDOWN and the pool is not externally
        // managed. NONE is set in every case, and a failure here is printed rather than thrown so
        // it does not replace an exception from the tool.
        if ( InitTab.getInstance().getRunLevel().isLater( Runlevel.SHUTDOWN ) ) {
          InitTab.getInstance().setRunLevel(Runlevel.SHUTDOWN);
          Database database = DatabaseDependencies.getDatabase();
          if (database != null) {
            ConnectionPool connectionPool = database.getConnectionPool();
            if (!connectionPool.isExternallyManaged()) {
              connectionPool.close();
            }
          }
        }

        InitTab.getInstance().setRunLevel( Runlevel.NONE );
      }
      catch( Exception e )
      {
        System.err.println("Unable to close DB connection pool: ");
        e.printStackTrace(System.err);
        System.err.println();
      }
    }
  }

  private void initializeGosu() {
    // The type system stays locked while the registry location is set and the runtime is
    // reinitialized, and it is unlocked in finally even on failure.
    TypeSystem.lock();
    try {
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      try {
        Registry.setLocation(file.toURI().toURL());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).reinitializeRuntime(getPathEntries(), new String[0]);
    } finally {
      TypeSystem.unlock();
    }
  }

  private List<GosuPathEntry> getPathEntries() {
    return GosuModuleUtil.createDefaultPathEntries();
  }

  private void initServer() throws GWLifecycleException {
    // The callback adjusts plugin verification and the database configuration as runlevels are entered.
    InitTab.addCallback(getCallback());
    InitTab.getInstance().setConfigToolMain(true);
    // The callback is registered before the runlevel change, so it is in place for the runlevels
    // this change enters.
    InitTab.getInstance().setRunLevel(getRequiredRunlevel());
  }

  /**
   * Returns the runlevel the tool requires; subclasses may override.
   */
  protected Runlevel getRequiredRunlevel() {
    // With SHUTDOWN as the default, the teardown in setUpAndRunTool closes the pool only when a
    // subclass asks for a later runlevel.
    return Runlevel.SHUTDOWN;
  }

  private void disablePluginVerification() {
    ConfigToolPluginUtil.disablePluginVerification();
  }

  private void fixSystemConfig() {
    // This configuration is parsed again each time the callback sees SHUTDOWN entered.
    DatabaseXMLNode databaseXMLNode = ConfigParser.parseDatabase(H2_DB_CONFIG_XML, "h2 database");
    DatabaseConfigurationTestUtil.setDatabaseXMLNode(databaseXMLNode);
  }

  protected InitTabCallback getCallback() {
    return new InitTabCallback() {
      @Override
      public void beforeEnterRunlevel(Runlevel targetRunlevel) {

      }

      @Override
      public void afterEnterRunlevel(Runlevel targetRunlevel) {
        // The switch takes no action for any other runlevel.
        switch (targetRunlevel) {
          case ELNOVIO_STARTUP:
            disablePluginVerification();
            break;
          case SHUTDOWN:
            fixSystemConfig();
            break;
        }
      }

      @Override
      public void beforeLeaveRunlevel(Runlevel currentRunlevel) {

      }

      @Override
      public void afterLeaveRunlevel(Runlevel newRunlevel) {

      }

      @Override
      public int compareTo(@NotNull InitTabCallback o) {
        // Returning 0 gives this callback no ordering preference over other callbacks.
        return 0;
      }
    };
  }

  // Restricts console logging to warnings and locks the logging configuration
  protected void disableLogging() {
    // Only warnings reach the console during initialization, and locking keeps the logging
    // configuration unchanged until enableLogging unlocks it.
    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.WARN);

    LoggingConfigurator.get().lockConfiguration();
  }

  // Unlocks the logging configuration and restores console logging at info level
  protected void enableLogging() {
    // Unlocking comes first, reversing the order in disableLogging, before the console and OSGi
    // levels are raised to info.
    LoggingConfigurator.get().unlockConfiguration();
    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.INFO);
    LoggingSystemProvider.get().setLevel(LoggerFactory.getLogger("OSGi"), LogLevel.INFO);
  }
}
