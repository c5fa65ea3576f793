/*
 * Command-line tool that writes a PCF schema to the file given by the required -destfile option.
 * The path read in createTool is kept in _destFile and used only later by runTool, together with
 * the enabled product's code, so createTool has to run first; createTool returns this object as
 * the ConfigTool.
 */
package com.elnovio.tools.web;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.web.schema.PCFSchemaGenerator;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PCFSchemaGeneratorTool extends ConfigToolMain implements ConfigTool
{
  private static final Option DEST_FILE_OPT;
  private String _destFile;

  public static void main( String[] args ) throws Throwable
  {
    new PCFSchemaGeneratorTool().execute( args );
  }

  /**
   * The builder calls share static state that create consumes and resets, so none of them may be
   * moved away from it.
   */
  static
  {
    OptionBuilder.withArgName( "destfile" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "Destination file" );
    DEST_FILE_OPT = OptionBuilder.create( "destfile" );
  }

  protected ConfigTool createTool( CommandLine cmdLine )
  {
    _destFile = cmdLine.getOptionValue( DEST_FILE_OPT.getOpt() );
    return this;
  }

  protected void addOptions( Options options )
  {
    options.addOption( DEST_FILE_OPT );
  }

  protected String getShortName()
  {
    return "PCFSchemaGenerator";
  }

  public void runTool() throws Exception
  {
    PCFSchemaGenerator.generateSchema( _destFile,  GWProduct.getEnabledProduct().getProductCode() );
  }

  public String getLongName()
  {
    return "Elnovio PCF Schema Generator";
  }
}
