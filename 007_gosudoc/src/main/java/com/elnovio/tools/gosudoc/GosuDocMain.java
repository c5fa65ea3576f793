/*
 * Command-line entry point for the GosuDoc generator. It declares three options and reads them
 * into a destination directory and a properties file path. It can also set the shared reporting
 * period for PCF second-pass verification. It then hands both paths to GosuDocWriter. The
 * inherited execute drives the run, and runTool reads the fields that createTool stores, so
 * createTool must have run first.
 */
package com.elnovio.tools.gosudoc;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.joda.time.Duration;

/**
 * Main class for GosuDoc generation
 */
public class GosuDocMain extends ConfigToolMain implements ConfigTool {
    private static final Option GOSUDOC_DIR_OPT;
    private static final Option GOSUDOC_PROPFILE_OPT;
    private static final Option SECOND_PASS_REPORTING_PERIOD_OPT;
    private String _destDir;
    private String _propFile;

    static {
        // OptionBuilder keeps its settings in static state between calls, so each option's calls
        // must end with create before the next option begins.
        OptionBuilder.withArgName("destdir");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("Destination of GosuDoc output");
        GOSUDOC_DIR_OPT = OptionBuilder.create("destdir");

        OptionBuilder.withArgName("propfile");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("Properties file for GosuDoc");
        GOSUDOC_PROPFILE_OPT = OptionBuilder.create("propfile");
        
        // Without isRequired this option may be omitted; when it is absent,
        // PCFElement.SECOND_PASS_REPORTING_PERIOD keeps whatever value it already had.
        OptionBuilder.withArgName("reportingPeriod");
        OptionBuilder.hasArg();  //not required
        OptionBuilder.withDescription("Minutes between printing progress information on second pass verification (default 5)");
        SECOND_PASS_REPORTING_PERIOD_OPT = OptionBuilder.create("reportingPeriod");
        
    }

    public void runTool() throws Exception {
        new GosuDocWriter().run(_destDir, _propFile);
    }

    public String getLongName() {
        return "Gosu documentation generator";
    }

    protected void addOptions(Options options) {
        options.addOption(GOSUDOC_DIR_OPT);
        options.addOption(GOSUDOC_PROPFILE_OPT);
        options.addOption(SECOND_PASS_REPORTING_PERIOD_OPT);        
    }

     protected ConfigTool createTool(CommandLine cmdLine) {
        // A separator is appended to the destination, so on Unix "out" becomes "out/"; a value
        // that already ends in a separator gets a second one.
        _destDir = cmdLine.getOptionValue(GOSUDOC_DIR_OPT.getOpt()) + File.separator;
        _propFile = cmdLine.getOptionValue(GOSUDOC_PROPFILE_OPT.getOpt());
        if (cmdLine.hasOption(SECOND_PASS_REPORTING_PERIOD_OPT.getOpt())) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, and that
            // exception leaves createTool instead of falling back to 5.
            int reportingPeriodMinutes = Integer.valueOf(cmdLine.getOptionValue(SECOND_PASS_REPORTING_PERIOD_OPT.getOpt()));
            // Zero and negative values fall back to five minutes; for example -3 becomes 5, while
            // 10 is kept and printed.
            if (reportingPeriodMinutes <= 0) {
                System.out.println("Warning: invalid value submitted using 5 minute reporting period for PCF type second-pass verification");
                reportingPeriodMinutes = 5;
            } else {
                System.out.println("The reporting period for PCF second-pass verification is: (reportingPeriod = " + reportingPeriodMinutes + " minutes)");
            }
            // This writes a static field on PCFElement, so the period applies to every later
            // second-pass verification in this process.
            PCFElement.SECOND_PASS_REPORTING_PERIOD = Duration.standardMinutes(reportingPeriodMinutes);
        }
        // The same object is both the command-line front end and the ConfigTool that runTool
        // executes.
        return this;
    }

    protected String getShortName() {
        return "GosuDoc";
    }

    protected Runlevel getRequiredRunlevel() {
        return Runlevel.NONE;
    }

    public static void main(String[] args) throws Throwable {
        new GosuDocMain().execute(args);
        // The exit happens only after execute returns normally; an exception thrown by execute
        // leaves main before this line.
        System.exit(0);
    }

}
