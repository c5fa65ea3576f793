/*
 * Runs the external-configuration check, or its command line alone, and reads what it prints. The
 * first test starts a child process in a temporary application whose config.xml holds one
 * placeholder of each kind the tool reports. The child registers a runlevel callback before
 * calling the tool's main, so it can report whether the in-memory H2 database is open at startup
 * and after the run. The second test captures System.out and System.err around execute to check
 * the help and parse-failure output.
 */
package com.elnovio.tools.config;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.junit.Test;

public class VerifyExtConfigToolMainTest {

  @Test
  public void reportsThePlaceholdersOfTheConfigurationTheToolIsStartedIn() throws Exception {
    Path app = Files.createTempDirectory("app");
    Path config = Files.createDirectories(app.resolve("modules/configuration/config"));
    Files.createDirectories(app.resolve("modules/base/config"));
    // The configuration module gets registry-gosu.xml and plugins.properties; the latter maps the
    // provider plugin to the Provider class below.
    write(config.resolve("registry-gosu.xml"), "<registry/>");
    write(config.resolve("plugins.properties"),
        ExternalConfigurationProviderPlugin.class.getName() + "=" + Provider.class.getName());
    // Placeholder cases: ${old.key} sits in a comment, mail.host has the default localhost,
    // mail.port is given by Provider, mail.user has no value, tag.name is an element name and "bad
    // key" holds a space.
    write(config.resolve("config.xml"), "<config>\n"
        + "  <!-- ${old.key} -->\n"
        + "  <param name=\"host\" value=\"${mail.host:localhost}\"/>\n"
        + "  <param name=\"port\" value=\"${mail.port}\"/>\n"
        + "  <param name=\"user\" value=\"${mail.user}\"/>\n"
        + "  <${tag.name}/>\n"
        + "  <text>${bad key}</text>\n"
        + "</config>\n");
    // The base module's placeholder must not show up in the report, as the assertFalse below
    // checks.
    write(app.resolve("modules/base/config/base.xml"), "<base>${base.only}</base>");

    // The tool runs in a separate process with app as its working folder, through
    // RunWatchingTheDatabase.
    String out = runIn(app.toFile(), true, RunWatchingTheDatabase.class.getName());

    // The expected lines use the real path of config.xml, which the report is checked against.
    Path file = config.resolve("config.xml").toRealPath();
    // Two substitutions happen: mail.host from its default and mail.port from Provider, both in
    // config.xml.
    assertTrue(out, out.contains("2 key substitutions would occur in 1 files."));
    assertTrue(out, out.contains("1 keys contain illegal characters") && out.contains(file + " - [bad key]"));
    assertTrue(out, out.contains("1 key substitution attempts are in prohibited nodes") && out.contains(file + " - [tag.name]"));
    assertTrue(out, out.contains("1 placeholders have no substitution values") && out.contains(file + " - [mail.user]"));
    assertTrue(out, out.contains("1 keys were intentionally skipped") && out.contains(file + " - [old.key]"));
    assertFalse(out, out.contains("base.only") || out.contains("ExternalConfigurationProviderPlugin"));
    // The in-memory database was open while the tool ran, and closed with it.
    assertTrue(out, out.contains("database up: true"));
    assertTrue(out, out.contains("database after the run: false"));
  }

  @Test
  public void printsHelpInsteadOfRunningOnHelpOrABadCommandLine() throws Throwable {
    assertEquals("usage: VerifyExtConfig\n -help   print this message\n",
        run(new VerifyExtConfigToolMain(), "-help"));

    // The anonymous main requires a destdir option, and its createTool throws, so the test fails
    // if a tool is built without the option.
    String missing = run(new ConfigToolMain() {
      @Override
      protected void addOptions(Options options) {
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        options.addOption(OptionBuilder.create("destdir"));
      }

      @Override
      protected ConfigTool createTool(CommandLine cmdLine) {
        throw new AssertionError("no tool is made without its required option");
      }

      @Override
      protected String getShortName() {
        return "Needy";
      }
    });
    // The parse failure is printed, followed by the usage under the short name "Needy".
    assertTrue(missing, missing.startsWith("Parsing failed.  Reason: Missing required option: destdir\nusage: Needy"));
  }

  /**
   * Points System.out and System.err at one buffer while execute runs and restores both in
   * finally, even when execute throws. It then turns platform line separators into "\n" so the
   * expected text is the same on every OS.
   */
  private static String run(ConfigToolMain main, String... args) throws Throwable {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on, so each println reaches the buffer right away.
    PrintStream capture = new PrintStream(printed, true, "UTF-8");
    System.setOut(capture);
    System.setErr(capture);
    try {
      main.execute(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return printed.toString("UTF-8").replace(System.lineSeparator(), "\n");
  }

  private static void write(Path file, String text) throws Exception {
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  /** The external configuration provider that the test configuration registers. */
  public static class Provider implements ExternalConfigurationProviderPlugin {
    @Override
    public Map<String, String> getProperties() {
      // Only mail.port is supplied, which leaves mail.user with no value.
      return Collections.singletonMap("mail.port", "25");
    }
  }

  /** Runs the tool in its own process, noting whether its in-memory database is open. */
  public static class RunWatchingTheDatabase {
    public static void main(String[] args) throws Throwable {
      // The callback is added before the tool's main runs, so it sees the runlevel the tool
      // enters.
      InitTab.addCallback(new InitTabCallback() {
        @Override
        public void beforeEnterRunlevel(Runlevel targetRunlevel) {
        }

        @Override
        public void afterEnterRunlevel(Runlevel targetRunlevel) {
          // Only the ELNOVIO_STARTUP runlevel prints the database state, so the output line
          // appears once.
          if (targetRunlevel == Runlevel.ELNOVIO_STARTUP) {
            System.out.println("database up: " + heldOpen());
          }
        }

        @Override
        public void beforeLeaveRunlevel(Runlevel currentRunlevel) {
        }

        @Override
        public void afterLeaveRunlevel(Runlevel newRunlevel) {
        }

        @Override
        public int compareTo(InitTabCallback o) {
          // Returning 0 gives this callback no ordering against the others.
          return 0;
        }
      });
      VerifyExtConfigToolMain.main(args);
      // After main returns, the check shows whether the tool closed the database.
      System.out.println("database after the run: " + heldOpen());
    }

    /**
     * Whether something else holds the in-memory database open: a table made through a connection of
     * our own outlives that connection only then.
     */
    private static boolean heldOpen() {
      try {
        // If nothing else holds the database, closing this connection drops it. The next
        // connection then gets an empty database, the count is 0 and the result is false.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:gwtool")) {
          connection.createStatement().execute("CREATE TABLE IF NOT EXISTS MARK(X INT)");
        }
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:gwtool")) {
          ResultSet tables = connection.createStatement().executeQuery(
              "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'MARK'");
          tables.next();
          return tables.getInt(1) > 0;
        }
      } catch (SQLException e) {
        // SQLException is checked, so it is wrapped to fit a method that declares no exceptions.
        throw new RuntimeException(e);
      }
    }
  }
}
