/*
 * Command-line entry point that plugs the verification into the shared config-tool launcher. It
 * serves as its own ConfigTool, adds no options beyond the base set, runs VerifyExtConfigTool, and
 * adjusts two logger levels around the base logging switches.
 */
package com.elnovio.tools.config;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class VerifyExtConfigToolMain extends ConfigToolMain implements ConfigTool {
    @Override
    protected void addOptions(Options options) {
        super.addOptions(options);
    }

    @Override
    protected ConfigTool createTool(CommandLine cmdLine) {
        return this;
    }

    @Override
    public void runTool() throws Exception{
        new VerifyExtConfigTool().runTool();
    }

    @Override
    protected Runlevel getRequiredRunlevel() {
        return Runlevel.ELNOVIO_STARTUP;
    }

    @Override
    public String getLongName() {
        return "Verify External Configuration";
    }

    @Override
    protected String getShortName() {
        return "VerifyExtConfig";
    }

    @Override
    protected void disableLogging() {
        // Puts the property-substitutor logger back to INFO after the base class turns logging
        // down, so its messages are not silenced.
        super.disableLogging();
        Configurator.setLevel("Server.PropertySubstitutor", Level.INFO);
    }

    @Override
    protected void enableLogging() {
        // Once logging is enabled, the run-level logger is raised to WARN, so only its warnings
        // and errors appear.
        super.enableLogging();
        Configurator.setLevel("Server.RunLevel", Level.WARN);
    }

    public static void main(String[] args) throws Throwable {
        new VerifyExtConfigToolMain().execute(args);
    }
}
