/*
 * Collects the input directory, output directory, optional coverage-mapping flag and required
 * ClaimCenter version from the command line. It then builds a Gosu typelist generator by
 * reflection, chosen by that version, and calls its writeCCProductModelTypelists method. main
 * hands the arguments to the inherited execute. addOptions declares the four options, createTool
 * copies their values into instance fields, and runTool reads those fields, so createTool must
 * have run before runTool. The version string picks one of three generator class names, and any
 * other value stops the run with an IllegalArgumentException before a generator is built.
 */
package com.elnovio.tools.metadata;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PCLoggerCategory;
import gw.lang.reflect.ReflectUtil;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Config tool that generates ClaimCenter typelists from the PolicyCenter product model, using the generator class
 * that matches the requested ClaimCenter app version.
 */
public class ClaimSystemTypeGeneratorConfig extends ConfigToolMain implements ConfigTool {

    private static final Option INPUT_DIR;
    private static final Option OUTPUT_DIR;
    private static final Option MAP_COVERAGES;
    private static final Option CC_APP_VERSION;

    static {
        // OptionBuilder keeps its settings in static state that each create call consumes and
        // resets, so each block of calls must end with create before the next option starts. Doing
        // this in a static initializer builds the four options once per class load.
        OptionBuilder.withArgName("input_dir");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("input directory");
        INPUT_DIR = OptionBuilder.create("input_dir");

        OptionBuilder.withArgName("output_dir");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("output directory");
        OUTPUT_DIR = OptionBuilder.create("output_dir");

        // Without isRequired, map_coverages can be left out, and then _mapCoverages keeps its
        // default of false.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("map_coverages");
        OptionBuilder.withDescription("map coverages");
        MAP_COVERAGES = OptionBuilder.create("map_coverages");

        OptionBuilder.isRequired();
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("cc_app_version");
        OptionBuilder.withDescription("ClaimCenter app major version");
        CC_APP_VERSION = OptionBuilder.create("cc_app_version");
    }

    public static void main(String[] args) throws Throwable {
        new ClaimSystemTypeGeneratorConfig().execute(args);
    }

    private String _inputDir;
    private String _outputDir;
    private boolean _mapCoverages = false;
    private String _ccAppVersion;

    @Override
    protected void addOptions(Options options) {
        options.addOption(INPUT_DIR);
        options.addOption(OUTPUT_DIR);
        options.addOption(MAP_COVERAGES);
        options.addOption(CC_APP_VERSION);
    }

    @Override
    public ConfigTool createTool(CommandLine cmdLine) {
        this._inputDir = cmdLine.getOptionValue(INPUT_DIR.getOpt());
        this._outputDir = cmdLine.getOptionValue(OUTPUT_DIR.getOpt());

        // Only "true" or "false" are accepted, in any letter case: "TRUE" sets the flag, while
        // "yes" throws before the version option is even read.
        final String mapCoveragesValue = cmdLine.getOptionValue(MAP_COVERAGES.getOpt());
        if (mapCoveragesValue != null) {
            if (mapCoveragesValue.equalsIgnoreCase("true")) {
                this._mapCoverages = true;
            } else if (mapCoveragesValue.equalsIgnoreCase("false")) {
                this._mapCoverages = false;
            } else {
                throw new IllegalArgumentException( "Invalid option \"" + mapCoveragesValue + "\". Supported options for -map_coverages are <true, false>");
            }
        }

        this._ccAppVersion = cmdLine.getOptionValue(CC_APP_VERSION.getOpt());

        return this;
    }

    @Override
    public void runTool() throws Exception {
        // The order input, output, mapCoverages must match the generator constructor's parameter
        // order; the boolean is boxed to a Boolean here.
        final Object[] params = new Object[] {_inputDir, _outputDir, _mapCoverages};
        PCLoggerCategory.CONFIG.info("input directory: " + _inputDir);
        PCLoggerCategory.CONFIG.info("output directory: " + _outputDir);
        PCLoggerCategory.CONFIG.info("map coverages: " + _mapCoverages);
        PCLoggerCategory.CONFIG.info("major version: " + _ccAppVersion);
        // Resolving the class name here means an unsupported version fails after the settings are
        // logged but before any generator is constructed.
        final String className = getClassNameForCCAppVersion(_ccAppVersion);
        final Object generator = ReflectUtil.constructGosuClassInstance(className, params);
        ReflectUtil.invokeMethod(generator, "writeCCProductModelTypelists", new Object[0]);
    }

    private String getClassNameForCCAppVersion(String ccAppVersion) {
        // Matching is exact string equality: "9.1" picks the pc910 generator, but "9.0" or "10.0"
        // fall through to the default and are rejected.
        switch (ccAppVersion) {
            case "9":
                return "gw.webservice.pc.pc900.ccintegration.ProductModelTypelistGenerator";
            case "9.1":
                return "gw.webservice.pc.pc910.ccintegration.ProductModelTypelistGenerator";
            case "10":
                return "gw.webservice.pc.pc1000.ccintegration.ProductModelTypelistGenerator";
            default:
                throw new IllegalArgumentException( "Invalid option \"" + ccAppVersion + "\". Supported options for -cc_app_version are <9,9.1,10>");
        }
    }

    @Override
    public String getLongName() {
        return "generate claim center typelists from policy center product model";
    }

    @Override
    public String getShortName() {
        return "generate cc typelists";
    }

}
