/*
 * Command-line driver for the mapping writer: declares a required outdir option and an optional
 * xslt option, registers both in addOptions, and builds a PCFMappingWriter from the parsed values
 * in createTool. It requests the NODAEMONS runlevel. When xslt is omitted, the writer is given
 * null and falls back to its default transform.
 */
package com.elnovio.tools.pcfmapping;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * The configured main driver for the PCF Mapping writer.
 */
public class PCFMappingWriterMain extends ConfigToolMain
{
  private static final Option OUT_DIR;
  private static final Option XSLT;

  /**
   * OptionBuilder keeps static builder state that each create call consumes and resets. Each group
   * of calls must therefore immediately precede its own create call.
   */
  static
  {
    // REQUIRED -outdir=<dir>
    OptionBuilder.withArgName( "outdir" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "destination of output" );
    OUT_DIR = OptionBuilder.create( "outdir" );

    // OPTIONAL -xslt=<file>
    OptionBuilder.withArgName( "xslt" );
    OptionBuilder.hasArg();
    OptionBuilder.withDescription( "csv transform file.xslt" );
    XSLT = OptionBuilder.create( "xslt" );
  }

  public static void main( String[] args ) throws Throwable
  {
    new PCFMappingWriterMain().execute( args );
  }

  @Override
  protected String getShortName()
  {
    return "PCFMappingWriter";
  }

  @Override
  protected void addOptions( Options options )
  {
    options.addOption( OUT_DIR );
    options.addOption( XSLT );
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NODAEMONS;
  }

  @Override
  protected ConfigTool createTool( CommandLine cmdLine )
  {
    // The outdir value is taken as given; the writer creates only its last directory level.
    File destDir = new File( cmdLine.getOptionValue( OUT_DIR.getOpt() ) );

    File csvXslt = null;
    // An absent xslt option leaves csvXslt null.
    if( cmdLine.hasOption( XSLT.getOpt() ) )
    {
      csvXslt = new File( cmdLine.getOptionValue( XSLT.getOpt() ) );
    }

    return new PCFMappingWriter( destDir, csvXslt );
  }
}
