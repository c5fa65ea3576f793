/*
 * Command-line entry point that reads one required destdir option and hands it to DisplayKeyDiff,
 * which writes display key differences there. createTool stores the parsed value in _destDir and
 * runTool logs it and runs the diff, so runTool depends on createTool having run first.
 */
package com.elnovio.tools.locale;

import com.elnovio.pl.system.locale.DisplayKeyDiff;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PLLoggerCategory;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class DisplayKeyDiffTool
        extends ConfigToolMain
        implements ConfigTool {
    private static final String LONG_NAME = "Display key difference tool";

    private static final String SHORT_NAME
            = "DisplayKeyDiff";

    private String _destDir;

    private static final Option DISPLAYKEY_DIR_OPT;

    static {
        OptionBuilder.withArgName("destdir");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription(
                "Destination of display key differene output");
        DISPLAYKEY_DIR_OPT =
                OptionBuilder.create("destdir");
    }

    public void runTool()
            throws Exception {
        PLLoggerCategory.SYSOUT.info("Generating diff in {}", _destDir);

        DisplayKeyDiff diff = new DisplayKeyDiff();
        diff.diffDisplayKeys(_destDir);
    }

    public String getLongName() {
        return LONG_NAME;
    }

    protected ConfigTool createTool(CommandLine cmdLine) {

        // A separator is appended, so for destdir "out" on a Unix system the diff receives "out/".
        _destDir =
                cmdLine.getOptionValue(DISPLAYKEY_DIR_OPT.getOpt()) +
                        File.separator;
        return this;
    }

    protected String getShortName() {
        return SHORT_NAME;
    }

    protected void addOptions(Options op) {
        op.addOption(DISPLAYKEY_DIR_OPT);
    }

    public static void main(String[] args)
            throws Throwable {
        new DisplayKeyDiffTool().execute(args);
    }
}
