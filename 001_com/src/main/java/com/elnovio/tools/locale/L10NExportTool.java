/*
 * Command-line entry point for exporting localizations. It declares the target-locale, export-file
 * and destination-directory options and captures their parsed values in createTool. In runTool it
 * builds an L10NExporter from those values and runs the export. runTool reads only fields that
 * createTool sets, so it must be called afterwards.
 */
package com.elnovio.tools.locale;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class L10NExportTool extends ConfigToolMain implements ConfigTool {
    private static final String SHORT_NAME = "L10NExportTool";
    private static final String LONG_NAME = "Localization export tool";
    private static final Option EXPORT_LOCALE_OPT;
    private static final Option EXPORT_FILE_OPT;
    private static final Option DEST_DIR_OPT;
    private String _exportLocale;
    private String _exportFile;
    private File _destDir;

    static {
        OptionBuilder.withArgName("exportLocale");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("The locale to import into");
        EXPORT_LOCALE_OPT = OptionBuilder.create("exportLocale");
        
        OptionBuilder.withArgName("exportFile");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("The name of the exported file");
        EXPORT_FILE_OPT = OptionBuilder.create("exportFile");        

        OptionBuilder.withArgName("destDir");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("destination directory");
        DEST_DIR_OPT = OptionBuilder.create("destDir");
    }

    @Override
    public void runTool() throws Exception {
        // The locale is passed as a code; the exporter parses it and refuses to export if that
        // yields no language.
        L10NExporter l10nExporter = new L10NExporter(_exportLocale, _exportFile, _destDir);
        l10nExporter.exportL10Ns();
    }

    @Override
    public String getLongName() {
        return LONG_NAME;
    }

    @Override
    protected ConfigTool createTool(CommandLine cmdLine) {
        // The destination string is wrapped in a File here; the exporter resolves the export file
        // name against it.
        _destDir = new File(cmdLine.getOptionValue(DEST_DIR_OPT.getOpt()));
        _exportLocale = cmdLine.getOptionValue(L10NExportTool.EXPORT_LOCALE_OPT.getOpt());
        // This is null when the optional exportFile option is omitted; L10NExporter then falls
        // back to display.properties.
        _exportFile = cmdLine.getOptionValue(L10NExportTool.EXPORT_FILE_OPT.getOpt());
        return this;
    }

    @Override
    protected String getShortName() {
        return SHORT_NAME;
    }

    @Override
    protected void addOptions(Options op) {
        op.addOption(EXPORT_LOCALE_OPT);
        op.addOption(EXPORT_FILE_OPT);
        op.addOption(DEST_DIR_OPT);
    }

    public static void main(String[] args) throws Throwable {
        (new L10NExportTool()).execute(args);
    }
}
