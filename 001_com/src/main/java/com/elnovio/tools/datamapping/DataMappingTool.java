/*
 * Command-line tool that writes a data model mapping and a typelist mapping into one destination
 * directory. addOptions registers four options. createTool copies the parsed values into instance
 * fields and returns this same object, so those fields are set only after createTool has run, and
 * runTool reads them. The nested ValidationPlugin runs a validation rule set whose name is derived
 * from each bean's root type.
 */
package com.elnovio.tools.datamapping;

import com.elnovio.pl.system.validation.ValidationPlugins;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.dictionary.data.datamapping.DatamodelMapWriter;
import com.elnovio.tools.dictionary.data.typelistmapping.TypelistMapWriter;

import entity.Validatable;

import gw.api.system.server.Runlevel;
import gw.plugin.validation.IValidationPlugin;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class DataMappingTool extends ConfigToolMain implements ConfigTool
{
  /**
   * Required option taking one value. That value is the parent directory of both output files, so
   * the two file options give names resolved under it.
   */
  private static final Option DEST_DIR_OPT = OptionBuilder.withArgName( "destdir" )
    .hasArg()
    .isRequired()
    .withDescription( "destination directory" )
    .create( "destdir" );

  private static final Option DM_FILE_OPT = OptionBuilder.withArgName( "datamodelfile" )
    .hasArg()
    .isRequired()
    .withDescription( "destination file of data mapping output" )
    .create( "datamodelfile" );

  private static final Option TYPELIST_FILE_OPT = OptionBuilder.withArgName( "typelistfile" )
    .hasArg()
    .isRequired()
    .withDescription( "destination file of typelist mapping output" )
    .create( "typelistfile" );

  /**
   * Flag with no argument; only its presence matters.
   */
  private static final Option SPLIT_FILE_OPT = OptionBuilder.withArgName( "split" )
    .withDescription( "split mapping file out by table and typelist" )
    .create( "split" );

  private File _destDir;
  private File _outputFile;
  private File _tlMappingFile;
  /**
   * Stays false unless the split flag appears on the command line.
   */
  private boolean _splitFile = false;

  public static void main( String[] args ) throws Throwable
  {
    new DataMappingTool().execute( args );
  }

  @Override
  protected void addOptions( Options options )
  {
    options.addOption( DEST_DIR_OPT );
    options.addOption( DM_FILE_OPT );
    options.addOption( TYPELIST_FILE_OPT );
    options.addOption( SPLIT_FILE_OPT );
  }

  @Override
  protected ConfigTool createTool( CommandLine cmdLine )
  {
    _destDir = new File( cmdLine.getOptionValue( DEST_DIR_OPT.getOpt() ) );
    // For example, destdir "out" with datamodelfile "dm.csv" yields out/dm.csv.
    _outputFile = new File( _destDir, cmdLine.getOptionValue( DM_FILE_OPT.getOpt() ));
    _tlMappingFile = new File( _destDir, cmdLine.getOptionValue( TYPELIST_FILE_OPT.getOpt() ));
    // hasOption is used because this option carries no value to read.
    _splitFile = cmdLine.hasOption( SPLIT_FILE_OPT.getOpt() );
    return this;
  }

  @Override
  protected String getShortName()
  {
    return "DataMapping";
  }

  @Override
  public void runTool() throws Exception
  {
    System.out.println( "--- Writing files to: " + _destDir );
    System.out.println( "" );

    // Write data model mapping
    new DatamodelMapWriter( _destDir )
    .writeDatamodelMapToCSV( _outputFile, _splitFile );

    // Write typelist mapping
    TypelistMapWriter.writeTypelistMapToCSV( _destDir, _tlMappingFile, _splitFile );
  }

  @Override
  public String getLongName()
  {
    return "Elnovio Data Mapping Tool";
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NODAEMONS;
  }

  // Runs the validation rule set named after the bean's root type.
  public static class ValidationPlugin implements IValidationPlugin
  {
    @Override
    public void validate( Validatable bean )
    {
      // For a bean whose root type's relative name is "Contact", the rule set name is
      // "rules.Validation.ContactValidationRules", so subtypes share their root type's rule set.
      ValidationPlugins.executeValidationRuleSet( bean, "rules.Validation." + bean.getIntrinsicType().getRootType().getRelativeName() + "ValidationRules" );
    }
  }
}
