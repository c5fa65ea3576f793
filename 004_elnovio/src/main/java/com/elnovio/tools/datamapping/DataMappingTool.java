/*
 * Command-line entry point that reads a destination directory, two output file names and a split
 * flag, then writes the data model mapping and the typelist mapping into that directory. The
 * static block builds the four options, addOptions registers them, createTool copies the parsed
 * values into instance fields and returns this same object, and runTool reads those fields to
 * drive both writers. createTool must therefore run before runTool, or the file fields are still
 * null.
 */
package com.elnovio.tools.datamapping;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.dictionary.data.datamapping.DatamodelMapWriter;
import com.elnovio.tools.dictionary.data.typelistmapping.TypelistMapWriter;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Main for data mapping tool; writes the data model mapping and the typelist mapping
 * as CSV files into the destination directory, optionally split by table and typelist.
 */
public class DataMappingTool extends ConfigToolMain
  implements ConfigTool
{

  private static final Option DEST_DIR_OPT;
  private static final Option DM_FILE_OPT;
  private static final Option TYPELIST_FILE_OPT;
  private static final Option SPLIT_FILE_OPT;

  /**
   * Set only by createTool; both output files are resolved under it, so -destdir out
   * -datamodelfile dm.csv gives out/dm.csv.
   */
  private File _destDir;
  private File _outputFile;
  private File _tlMappingFile;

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
    _outputFile = new File( _destDir, cmdLine.getOptionValue( DM_FILE_OPT.getOpt() ) );
    _tlMappingFile = new File( _destDir, cmdLine.getOptionValue( TYPELIST_FILE_OPT.getOpt() ) );
    // The split option takes no argument, so only its presence counts; when it is absent the value
    // stays false.
    _splitFile = cmdLine.hasOption( SPLIT_FILE_OPT.getOpt() );
    return this;
  }

  @Override
  protected String getShortName()
  {
    return "DataMapping";
  }

  static
  {
    // OptionBuilder keeps its settings in static state until create() consumes them, so each group
    // of calls must stay together and end in create() before the next option begins.
    OptionBuilder.withArgName( "destdir" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "destination directory" );
    DEST_DIR_OPT = OptionBuilder.create( "destdir" );

    OptionBuilder.withArgName( "datamodelfile" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "destination file of data mapping output" );
    DM_FILE_OPT = OptionBuilder.create( "datamodelfile" );

    OptionBuilder.withArgName( "typelistfile" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "destination file of typelist mapping output" );
    TYPELIST_FILE_OPT = OptionBuilder.create( "typelistfile" );

    OptionBuilder.withArgName( "split" );
    OptionBuilder.withDescription( "split mapping file out by table and typelist" );
    SPLIT_FILE_OPT = OptionBuilder.create( "split" );
  }
  private boolean _splitFile = false;

  @Override
  public void runTool() throws Exception
  {
    System.out.println( "--- Writing files to: " + _destDir );
    System.out.println( "" );
    // The data model map is written first, then the typelist map, and both get the same split
    // flag.
    new DatamodelMapWriter( _destDir ).writeDatamodelMapToCSV( _outputFile, _splitFile );
    TypelistMapWriter.writeTypelistMapToCSV( _destDir, _tlMappingFile, _splitFile );
  }

  @Override
  public String getLongName()
  {
    return "Elnovio Data Mapping Tool";
  }

}
