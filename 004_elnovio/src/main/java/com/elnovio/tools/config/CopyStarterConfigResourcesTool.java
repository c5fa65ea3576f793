/*
 * Command-line tool that seeds an empty module directory with the enabled product's starter config
 * files and directories. createTool turns the destModule option into a directory and returns this
 * same object as the tool, so runTool then works on the stored _destModule. runTool copies only
 * when the module holds nothing besides gwmodule.xml. getStarterConfigResources picks a
 * product-specific StarterConfigResources subclass by class name and falls back to the base set.
 */
package com.elnovio.tools.config;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TFileFilter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class CopyStarterConfigResourcesTool extends ConfigToolMain implements ConfigTool {
  private static final Option DEST_MODULE;
  static{
    OptionBuilder.withDescription( "destination module" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    DEST_MODULE = OptionBuilder.create( "destModule" );
  }

  /**
   * Set either by createTool from the command line or by the package-private constructor; runTool
   * needs it to be set first.
   */
  private TDirectory _destModule;

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(DEST_MODULE);
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    _destModule = TFileFactory.physicalDir(cmdLine.getOptionValue(DEST_MODULE.getOpt()));
    return this;
  }

  @Override
  public void runTool() throws Exception {
    // The module counts as empty when its only entry is gwmodule.xml. For example, a directory
    // holding just that file gets the copy, while one extra file or any subdirectory makes the
    // tool log and skip.
    if (_destModule.listFiles( anythingBut( _destModule.file( "gwmodule.xml" ) ) ).length != 0 ||
       _destModule.listDirs().length != 0){
      LoggerCategory.CONFIG.info("There's already stuff in " + _destModule.path() +" - not copying starter config resources");
    } else {
      StarterConfigResources configResources = getStarterConfigResources();
      // Files are copied before directories; StarterConfigResources decides which keys are
      // skipped.
      configResources.copyFilesTo(_destModule);
      configResources.copyDirsTo(_destModule);
    }
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  @Override
  public String getLongName() {
    return "Copying starter config resources";
  }

  @Override
  protected String getShortName() {
    return "Copying starter config resources";
  }

  private TFileFilter anythingBut(final TFile file){
    return new TFileFilter(){
      public boolean accept(TFile candidate) {
        // Matching is by full path equality, so only the exact file given is excluded.
        return !file.path().equals(candidate.path());
      }};
  }

  /**
   * Looks up a product-specific subclass by naming convention. For example, product code "ab"
   * gives com.elnovio.tools.config.ABStarterConfigResources. That class needs an accessible
   * no-argument constructor.
   */
  StarterConfigResources getStarterConfigResources() {
    GWProduct product = GWProduct.getEnabledProduct();
    String productCode = product.getProductCode();
    String className = "com.elnovio.tools.config." + productCode.toUpperCase() + "StarterConfigResources";
    try {
      Class clazz = Class.forName(className);
      return (StarterConfigResources) clazz.newInstance();
    } catch (ClassNotFoundException e) {
      LoggerCategory.CONFIG.info("No app-specific starter config resources class named " + className + " - using default set");
      return new StarterConfigResources();
    } catch (Exception e){
      // Other failures, such as an inaccessible constructor or a class that is not a
      // StarterConfigResources, are rethrown. Runtime exceptions pass through as they are and
      // checked ones are wrapped in a RuntimeException.
      if (e instanceof RuntimeException){
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException( e );
      }
    }
  }

  /**
   * Lets callers in this package supply the destination directly, without going through
   * createTool.
   */
  CopyStarterConfigResourcesTool(TDirectory destModule) {
    _destModule = destModule;
  }

  CopyStarterConfigResourcesTool() {
  }

  public static void main(String args[]) throws Throwable {
        new CopyStarterConfigResourcesTool().execute(args);
    }
}
