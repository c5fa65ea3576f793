package com.elnovio.tools.copy;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.util.FileUtil;

import gw.api.system.server.Runlevel;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.collections.functors.TruePredicate;

/**
 * Command-line tool that brings one config resource into the customer module. It refuses if the
 * customer module already has a file at the given path.
 */
public class ModuleFileCopier extends ConfigToolMain implements ConfigTool
{
  private static final Option RELATIVE_PATH;

  static {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("relative path of the file to copy over");
    RELATIVE_PATH = OptionBuilder.create("relPath");
  }

  @Override
  protected void addOptions(Options options)
  {
    options.addOption(RELATIVE_PATH);
  }

  private String _relPath;

  @Override
  protected ConfigTool createTool(CommandLine cmdLine)
  {
    _relPath = cmdLine.getOptionValue(RELATIVE_PATH.getOpt());
    return this;
  }

  @Override
  public void runTool() throws Exception
  {
    File copy = findKeyAndCopy(_relPath);
    System.out.println("File copied to: " + copy);
  }

  static File findKeyAndCopy(String relPath) throws IOException
  {
    // Normalize first so that the existence check, the key lookup and the prefix stripping below
    // all see the same path form.
    relPath = ConfigResourceKey.normalizePath(relPath);

    // find the appropriate ConfigResourceKey:
    // - read out the customer module name
    // - if the config resource exists in the customer module already, refuse to copy it
    // - otherwise, based on the key family, perform the right activity to bring in the config resource to the customer module

    ConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();
    String customerModule = cfa.getCustomerModule();

    File customerModuleFile = new File(cfa.getModuleRoot(customerModule), relPath);
    // This check runs before any branch, so no branch ever overwrites an existing customer-module
    // file.
    if (customerModuleFile.exists()) {
      throw new RuntimeException(customerModuleFile + " already exists - no copy to be done");
    }

    File copy;
    ConfigResourceKey key = ConfigResourceKey.getByPath(relPath);
    // A match on CONFIG_ROOT is rejected the same way as no match at all.
    if (key == null || key == PLConfigResourceKeys.CONFIG_ROOT) {
      throw new RuntimeException("No config resource key found for " + relPath);
    }

    if (key instanceof SingleFileKey) {
      copy = cfa.copyOnEditIfNecessary(relPath, customerModule, TruePredicate.INSTANCE);
    }
    else if (key instanceof VDirKey) {
      if (!relPath.startsWith(key.getPath())) {
        throw new IllegalStateException(relPath + " is expected to begin with " + key.getPath());
      }
      // Strip the key path plus one separator character. For example, key path "web/templates" and
      // relPath "web/templates/a.gst" give "a.gst".
      relPath = relPath.substring(key.getPath().length() + 1);
      copy = cfa.copyOnEditIfNecessary(cfa.getDir((VDirKey) key), relPath, customerModule, TruePredicate.INSTANCE);
    }
    else if (key instanceof SingleDirKey) {
      SingleDirKey sdk = (SingleDirKey) key;
      // The target is the key's directory under the customer module root, not relPath. The whole
      // directory is copied.
      customerModuleFile = new File(cfa.getModuleRoot(customerModule), sdk.getPath());
      FileUtil.copyDirectory(sdk.getDir().getBackingDir(), customerModuleFile);
      copy = customerModuleFile;
    }
    else if (key instanceof MultiDirKey) {
      // For multi keys, an empty file is created at relPath instead of copying any contents.
      FileUtil.write(customerModuleFile, "");
      copy = customerModuleFile;
    }
    else if (key instanceof MultiFileKey) {
      FileUtil.write(customerModuleFile, "");
      copy = customerModuleFile;
    }
    else {
      throw new RuntimeException(relPath + " corresponds to a " + key.getClass().getSimpleName() + " - it is not clear what this tool should do");
    }
    return copy;
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    // The tool requires no server runlevel.
    return Runlevel.NONE;
  }

  @Override
  protected String getShortName()
  {
    return getClass().getSimpleName();
  }

  @Override
  public String getLongName()
  {
    return "Module File Copier";
  }

  public static void main(String[] args) throws Throwable {
    new ModuleFileCopier().execute(args);
  }
}
