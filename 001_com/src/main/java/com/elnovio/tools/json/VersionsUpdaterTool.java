/*
 * Updates the version records of REST APIs or integration schemas for one module, driven by
 * -module, -schemaType and an optional -versions. runTool checks the module name and the schema
 * type in turn, logs an error and returns normally on the first problem, and then parses the
 * module's versions spec for that type. With -versions it updates only the listed entries through
 * createUpdate; without it, updateAll handles the whole spec. createTool must run first, because
 * runTool reads only the fields that createTool sets.
 */
package com.elnovio.tools.json;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.json.versions.Version;
import com.elnovio.pl.json.versions.VersionParser;
import com.elnovio.pl.json.versions.Versions;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Tool used to generate/update latest versions for REST APIs and Integration schemas
 */
public class VersionsUpdaterTool extends ConfigToolMain implements ConfigTool
{
  /**
   * Every message this tool emits, including validation errors, goes to this logger rather than to
   * standard output.
   */
  private static final Logger _log = PLLoggerCategory.VERSIONS;

  @Override
  public String getLongName() {
    return "Versions Updater Tool";
  }

  @Override
  protected String getShortName() {
    return "VersionsUpdaterTool";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(MODULE);
    options.addOption(VERSIONS);
    options.addOption(SCHEMA_TYPE);
  }

  @Override
  protected ConfigTool createTool(final CommandLine cmdLine) {
    _moduleName = cmdLine.getOptionValue(MODULE.getOpt());
    _versionList = cmdLine.getOptionValue(VERSIONS.getOpt());
    _schemaType = cmdLine.getOptionValue(SCHEMA_TYPE.getOpt());
    _argList = cmdLine.getArgList();
    return this;
  }

  private List<String> splitArgList(String argStrList)
  {
    List<String> args = new ArrayList<>();
    // Both null and "" give an empty list, because StringUtils.isEmpty covers both.
    if (!StringUtils.isEmpty(argStrList))
    {
      // Spaces and commas both separate entries, and runs of them produce no empty tokens: "a,
      // b,,c" gives [a, b, c]. trim then strips any other whitespace, such as the tab in "a,\tb".
      StringTokenizer tokenizer = new StringTokenizer(argStrList, " ,");
      while (tokenizer.hasMoreElements())
      {
        String arg = tokenizer.nextToken().trim();
        args.add(arg);
      }
    }

    return args;
  }

  @Override
  public void runTool() throws Exception {

    _cfa = ConfigFileAccess.INSTANCE.get();
    // Errors here end the run with a logged message only; no exception is thrown, so runTool
    // completes normally.
    if (StringUtils.isEmpty(_moduleName)) {
      _log.error("The -module option is required");
      return;
    }

    if (_moduleName != null && !_cfa.getAllModuleNames().contains(_moduleName)) {
      _log.error("The -module option specified an invalid module name '" + _moduleName + "'");
      return;
    }

    // The versions spec is parsed from this absolute module root.
    _module_path = _cfa.getModuleRoot(_moduleName).toPath().toAbsolutePath();

    if (StringUtils.isEmpty(_schemaType))
    {
      _log.error("The -schemaType option is required");
      return;
    }

    Version.SchemaType type = VersionParser.parseVersionType(_schemaType);

    Versions versionsSpec = VersionParser.parseVersionsModule(_module_path, type);

    // An empty -versions value still takes this branch and passes an empty list to createUpdate,
    // since only null selects updateAll.
    if (_versionList != null)
    {
      List<String> args = splitArgList(_versionList);
      versionsSpec.createUpdate(type, args, _log);
    }
    else
    {
      _log.info("Updating the " + _schemaType + " types in module " + _moduleName);

      versionsSpec.updateAll(_log);
    }

    _log.info("Update done");
  }

  static {
    OptionBuilder.withType(String.class);
    OptionBuilder.withArgName("moduleName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Specifies a specific module to update versions for.");
    MODULE = OptionBuilder.create("module");

    OptionBuilder.withType(String.class);
    OptionBuilder.withArgName("versionList");
    OptionBuilder.hasArg();
    OptionBuilder
            .withDescription("Specifies a comma-separated list of REST API's or Integration View Schemas to version.");
    VERSIONS = OptionBuilder.create("versions");

    OptionBuilder.withType(String.class);
    OptionBuilder.withArgName("schemaType");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder
            .withDescription("Specifies whether to update versions for REST API's or Integration View Schemas.  Valid types are [api, schema]");
    SCHEMA_TYPE = OptionBuilder.create("schemaType");
  }

  private static final Option MODULE;
  private static final Option VERSIONS;
  private static final Option SCHEMA_TYPE;

  private String _moduleName;
  private String _versionList;
  private String _schemaType;
  private IConfigFileAccess _cfa;
  private Path _module_path;

  /**
   * Leftover command-line arguments that matched no option.
   */
  List<String> _argList;

  public static void main(String[] args) throws Throwable {
    new VersionsUpdaterTool().execute(args);
  }
}
