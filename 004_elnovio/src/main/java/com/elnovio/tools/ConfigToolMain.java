package com.elnovio.tools;

import com.elnovio.GWLifecycleException;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.ConfigToolPluginUtil;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Database;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.util.ServletProperties;

import gw.api.system.server.Runlevel;

import java.io.File;
import java.util.Properties;

import org.apache.axis.management.ServiceAdmin;
import org.apache.axis.server.AxisServer;
import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Provides the initial main entrypoint for all command line config tools.  The ConfigToolMain provides a Server context to all
 * the ConfigTool classes.
 */

public abstract class ConfigToolMain
{
  private Options _options = new Options();

  protected File _modulesFile;

  private static final Option MODULES_FILE;
  private static final Option HELP_OPT;
  static
  {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "modules.xml file" );
    MODULES_FILE = OptionBuilder.create( "modulesFile" );

    OptionBuilder.withDescription( "print this message" );
    HELP_OPT = OptionBuilder.create( "help" );
  }

  public ConfigToolMain()
  {
    _options.addOption( MODULES_FILE );

    _options.addOption( HELP_OPT );
  }

  /** Subclasses may override to add their own command line arguments */
  protected void addOptions( Options options )
  {
  }

  protected abstract ConfigTool createTool( CommandLine cmdLine );

  protected abstract String getShortName();

  public void execute( String args[] ) throws Throwable
  {
    // Options are rebuilt on every call, so the options added by addOptions appear exactly once
    // and the usage text lists only this run's options.
    _options = new Options();
    _options.addOption( MODULES_FILE );
    _options.addOption( HELP_OPT );
    addOptions( _options );
    boolean printHelp = false;

    // command line parser
    CommandLineParser parser = new BasicParser();
    try
    {
      // command line arguments
      CommandLine cmdLine = parser.parse( _options, args );

      // Usage
      if ( cmdLine.getOptions().length == 0 )
      {
        printHelp = true;
      }
      if ( cmdLine.hasOption( HELP_OPT.getOpt() ) )
      {
        printHelp = true;
      }

      if ( !printHelp )
      {
        _modulesFile = new File(cmdLine.getOptionValue(MODULES_FILE.getOpt()));
        // ConfigFileAccess must be initialized before INSTANCE.get() on the next line, and before
        // createTool, because both rely on the modules file.
        ConfigFileAccess.init(_modulesFile);

        //setup server for ServerUtilGosu serlvet requires a servlet temp dir
        ServletProperties.setWebappContextTempDir(ConfigFileAccess.INSTANCE.get().getLocalServletRoot());

        // The tool receives the whole parsed command line, so subclass options added in addOptions
        // can be read here.
        ConfigTool tool = createTool( cmdLine );
        setUpAndRunTool(tool);
      }
    }
    catch (ParseException e)
    {
      // A missing required -modulesFile or an unrecognized option ends up here. The reason is
      // printed, then the usage text.
      printHelp = true;
      System.err.println( "Parsing failed.  Reason: " + e.getMessage() );
    }

    if ( printHelp )
    {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp( getShortName(), _options );
    }
  }

  /**
   * Sets up the shell, set run level to next phase, and calls them ConfigTool.runTool()
   * @param tool the tool to run
   */
  protected void setUpAndRunTool(final ConfigTool tool) throws Exception {
    System.out.println( "--- " + tool.getLongName() + " ---" );
    System.out.println( "" );

    System.out.println( "--- Initializing ---" );
    System.out.println( "" );

    // The finally block drops the runlevel to NONE whether initialization, the tool or logging
    // setup throws.
    try
    {
      // Turn on root logger.  Level set to WARN by default
      disableLogging();

      try
      {
        //initialize the server to the extent we can so that tools can use ServerUtilities.getProperty( "gw.machine.name" ) and such
        initServer();
      }
      finally
      {
        // This unlocks the configuration that disableLogging locked and raises the root level from
        // WARN to INFO, even when initServer throws. The tool's own output is logged at INFO.
        enableLogging();
      }
      System.out.println( "--- Initialization Finished ---" );
      System.out.println( "" );

      tool.runTool();
    }
    finally
    {
      InitTab.getInstance().setRunLevel( Runlevel.NONE );
    }
  }

  protected void initServer() throws GWLifecycleException {
    ServiceAdmin.setEngine( new AxisServer(), "studio" );

    //some tools will take a crack at erroneously reading the system config before it's seen the command line args
    final InitTabCallback callback = getCallback();
    // The callback must be registered before setRunLevel below, or it would miss the
    // ELNOVIO_STARTUP and SHUTDOWN transitions that call triggers.
    InitTab.addCallback( callback );
    InitTab.getInstance().setConfigToolMain(true);
    ServiceAdmin.setEngine( new AxisServer(), "studio" );

    // The target level comes from getRequiredRunlevel, so subclasses choose how far the server
    // starts.
    InitTab.getInstance().setRunLevel(getRequiredRunlevel());
  }

  /**
   * ConfigTools run at Runlevel.NODAEMONS by default. Tools that need access to daemons need to override this.
   */
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NODAEMONS;
  }

  private void disablePluginVerification()
  {
    ConfigToolPluginUtil.disablePluginVerification();
  }

  /**
   * This replaces the configured database with the in-memory H2 database in H2_DB_CONFIG_XML. It
   * runs after SHUTDOWN is entered.
   */
  private void fixSystemConfig()
  {
    SystemConfigurationImpl config = (SystemConfigurationImpl)ServerDependencies.getSystemConfiguration();
    final Database database = ConfigParser.parseDatabase( H2_DB_CONFIG_XML, "h2 database" );
    config.setDatabase( database );
    ServerDependencies.setSystemConfiguration( config );
  }

  protected InitTabCallback getCallback()
  {
    return new InitTabCallback()
    {
      public void beforeEnterRunlevel( Runlevel runlevel )
      {
      }

      public void afterEnterRunlevel( Runlevel runlevel )
      {
        // Only these two runlevels trigger work. Every other transition is ignored.
        switch( runlevel )
        {
          case ELNOVIO_STARTUP:
            disablePluginVerification();
            break;
          case SHUTDOWN:
            fixSystemConfig();
            break;
        }
      }

      public void beforeLeaveRunlevel( Runlevel runlevel )
      {
      }

      public void afterLeaveRunlevel( Runlevel runlevel )
      {
      }

      public int compareTo( InitTabCallback o )
      {
        // Returning 0 ranks this callback equal to every other callback.
        return 0;
      }
    };
  }

  /**
   * This sets the root logger to WARN on the console, then locks the configuration so later
   * configure calls during server init cannot change the level.
   */
  protected void disableLogging()
  {
    Properties props = new Properties();
    props.setProperty( "log4j.rootCategory", "WARN, Console" );
    props.setProperty( "log4j.appender.Console", "org.apache.log4j.ConsoleAppender" );
    props.setProperty( "log4j.appender.Console.layout", "org.apache.log4j.PatternLayout" );
    // Each line shows an ISO-8601 timestamp, the level, the message and a newline.
    props.setProperty( "log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n" );

    LoggerFactory.configure( props );
    LoggerFactory.lockConfiguration();// prevent later code from unsetting the level
  }

  protected void enableLogging()
  {
    Properties props = new Properties();
    props.setProperty( "log4j.rootCategory", "INFO, Console" );
    props.setProperty( "log4j.appender.Console", "org.apache.log4j.ConsoleAppender" );
    props.setProperty( "log4j.appender.Console.layout", "org.apache.log4j.PatternLayout" );
    props.setProperty( "log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n" );

    LoggerFactory.unlockConfiguration();
    LoggerFactory.configure( props );
  }

  /**
   * jdbc:h2:mem: databases exist only in this process's memory. maxWait 30000 is 30 seconds.
   */
  private static final String H2_DB_CONFIG_XML = "<database name=\"ElnovioToolsDatabase\" driver=\"dbcp\" dbtype=\"h2\" printcommands=\"false\" autoupgrade=\"true\" checker=\"false\">\n" +
                                                 "  <param name=\"jdbcURL\" value=\"jdbc:h2:mem:gwtool\"/>\n" +
                                                 "  <param name=\"jdbcURLtest\" value=\"jdbc:h2:mem:gwtooltest\"/>\n" +
                                                 "  <param name=\"stmtPool.enabled\" value=\"false\"/>\n" +
                                                 "  <param name=\"maxWait\" value=\"30000\"/>\n" +
                                                 "</database>";
}
