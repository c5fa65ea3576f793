/*
 * Command-line tool that finds .wsc web service collection files, downloads the WSDL resources
 * each one lists, and writes them into a destination directory. createTool reads the optional -src
 * and -dest paths. runTool runs the parent's step, then gathers .wsc files from -src or from every
 * existing module source directory. It sends each file through processWscFile, which resolves
 * URLs, fetches into a temporary directory and copies the results out. A failure on one file is
 * logged and counted without stopping the others.
 */
package com.elnovio.tools.wsdl;

import com.google.common.io.Files;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.tools.codegen.AbstractCodegenTool;

import gw.api.scm.ScmAdapterException;
import gw.api.system.server.Runlevel;
import gw.api.util.Logger;
import gw.internal.xml.ws.WsiAdditions;
import gw.xml.ws.LocalWsdlFetcherUrlHandler;
import gw.xml.ws.WsdlFetcher;
import gw.xml.ws.WsdlFetcherOptions;
import gw.xsd.config.webservicecollection.Resource;
import gw.xsd.config.webservicecollection.WebserviceCollection;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class WSCUpdater extends AbstractCodegenTool
{
  private static final String WSC_EXT = "wsc";

  private static final Option SRC;
  private static final Option DEST;

  static
  {
    // Each option's hasArg and description must come right before its own create, since
    // OptionBuilder applies them only to the next option built.
    OptionBuilder.hasArg();
    OptionBuilder.withDescription( "The source path for wsc files, it could be a wsc file or a directory" );
    SRC = OptionBuilder.create( "src" );
    OptionBuilder.hasArg();
    OptionBuilder.withDescription( "Directory where retrieved WSDL files will be stored. " +
                                   "The name of the first WSC file will be used for a directory name if not specified" );
    DEST = OptionBuilder.create( "dest" );
  }

  /**
   * Both stay null when their option is absent: a null _srcPath means scan the module path, and a
   * null _destDir means one directory per .wsc file.
   */
  private File _srcPath;
  private File _destDir;

  @Override
  protected void addOptions( Options options )
  {
    super.addOptions( options );
    options.addOption( SRC );
    options.addOption( DEST );
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NONE;
  }

  @Override
  public void runTool() throws Exception
  {
    super.runTool();

    runInternal();
  }

  private void runInternal() throws Exception
  {
    Logger.logInfo( "WSC Updater: Running" );

    List<File> srcDirs = new ArrayList<File>();
    // A -src path that does not exist ends the run with only an error logged; no module scan is
    // tried in its place.
    if( _srcPath != null )
    {
      if( _srcPath.exists() )
      {
        srcDirs.add( _srcPath );
      }
      else
      {
        Logger.logError( "Source: " + _srcPath.getAbsoluteFile() + " does not exist" );
        return;
      }
    }
    else
    {
      for( Module module : ResourceLocatorFinder.get().getModulePath() )
      {
        File moduleDir = module.getDir();
        for( IModuleSrcSpec src : module.getSpec().getSources() )
        {
          File srcDir = new File( moduleDir, src.getValue() );
          if( srcDir.exists() )
          {
            srcDirs.add( srcDir );
          }
        }
      }
    }

    Collection<File> wscFiles = new ArrayList<File>();
    for( File srcDir : srcDirs )
    {
      // Directories are searched recursively for the wsc extension, while a plain file given as
      // -src is processed whatever its extension.
      if( srcDir.isDirectory() )
      {
        wscFiles.addAll( FileUtils.listFiles( srcDir, new String[]{WSC_EXT}, true ) );
      }
      else
      {
        wscFiles.add( srcDir );
      }
    }

    int errorCnt = 0;
    for( File wscFile : wscFiles )
    {
      try
      {
        processWscFile( wscFile );
      }
      catch( Throwable t )
      {
        Logger.logError( "Unable to process wsc file: " + wscFile, t );
        errorCnt++;
      }
    }

    if( errorCnt == 0 )
    {
      Logger.logInfo( "Generation is done." );
    }
    else
    {
      Logger.logInfo( "Generation is done with errors! " + errorCnt + " wsc files have not been processed." );
    }
  }

  private void processWscFile( File wscFile ) throws URISyntaxException, IOException, ScmAdapterException
  {
    Logger.logInfo( "Processing wsc file: " + wscFile );

    WebserviceCollection wc = WebserviceCollection.parse( wscFile );
    List<Resource> resources = wc.getResources().getResource();

    List<URI> uris = new ArrayList<URI>();
    for( Resource resource : resources )
    {
      String url = resource.getUrl();
      // When substitution returns null the raw URL is parsed instead, and an unparseable raw URL
      // is logged and skipped. A non-null substituted string that fails to parse throws out of
      // this method, so the whole file counts as failed.
      String uriString = WsiAdditions.getInstance().substituteProductCode( url );
      URI uri = uriString == null ? null : new URI( uriString );
      if( uri == null )
      {
        try
        {
          uri = new URI( url );
        }
        catch( URISyntaxException e )
        {
          Logger.logError( "Could not parse URL: " + url, e );
          continue;
        }
      }
      Logger.logInfo( "Extracting URI: " + uri );
      uris.add( uri );
    }

    File destDir = getDestDir( wscFile );
    Logger.logInfo( "Destination: " + destDir );

    // If the fetch throws, nothing reaches the destination, and the finally block deletes the
    // temporary directory on success or failure.
    File tempDir = Files.createTempDir();
    try
    {
      WsdlFetcher.fetch( uris, tempDir, new WsdlFetcherOptions().withUrlHandler("local", new LocalWsdlFetcherUrlHandler()) );
      copyFilesToDestDir( tempDir, destDir );
    }
    finally
    {
      FileUtils.deleteDirectory( tempDir );
    }
  }

  private File getDestDir( File wscFile )
  {
    if( _destDir != null )
    {
      return _destDir;
    }

    // Without -dest, each file gets a sibling directory named after its lowercased base name; for
    // example, /svc/Billing.wsc maps to /svc/billing.
    return new File( wscFile.getParentFile(), FilenameUtils.getBaseName( wscFile.getName().toLowerCase() ) );
  }

  private void copyFilesToDestDir( File fromDir, File toDir ) throws IOException, ScmAdapterException
  {
    // listFiles returns null when fromDir is not a readable directory, in which case nothing is
    // copied or removed. Only entries directly inside fromDir are read as bytes and passed to
    // addFile under their own names with the shared createdFiles set.
    File[] files = fromDir.listFiles();
    if( files == null )
    {
      return;
    }

    Set<File> createdFiles = new HashSet<File>();
    for( File file : files )
    {
      addFile( toDir, null, FileUtils.readFileToByteArray( file ), file.getName(), createdFiles );
    }

    if(_destDir == null) // the directory belongs to this WSC file alone, so remove any files it no longer references
    {
      removeExcessFiles( toDir, createdFiles );
    }
  }

  @Override
  protected WSCUpdater createTool( CommandLine cmdLine )
  {
    super.createTool( cmdLine );
    _srcPath = getOptionalFile( cmdLine, SRC );
    _destDir = getOptionalFile( cmdLine, DEST );

    return this;
  }

  private File getOptionalFile( CommandLine cmdLine, Option option )
  {
    String opt = option.getOpt();
    if( cmdLine.hasOption( opt ) )
    {
      return new File( cmdLine.getOptionValue( opt ) );
    }

    return null;
  }

  @Override
  protected String getShortName()
  {
    return "WSC Updater";
  }

  public static void main( String[] args ) throws Throwable
  {
    new WSCUpdater().execute( args );
  }
}
