/*
 * Lays out the output directory tree and static resources, then hands generation to
 * DataDictionaryHtmlInfoWriter. It uses all three views unless the constructor was given a list. A
 * generation failure is logged and then rethrown unchecked.
 */
package com.elnovio.tools.dictionary.data.html;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.dictionary.data.AbstractDataDictionaryWriter;
import com.elnovio.tools.dictionary.data.html.writer.EntityTableViewType;
import com.elnovio.tools.dictionary.images.StaticResource;

import gw.pl.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Write entity model from the input xml file to the destination directory in html format.
 */
public class DataDictionaryHtmlWriter extends AbstractDataDictionaryWriter
{
  /**
   * Read by both prepareOutputResources and write; the list constructor stores the caller's list
   * reference as given.
   */
  List<EntityTableViewType> availableEntityModelViews;

  public DataDictionaryHtmlWriter()
  {
    availableEntityModelViews = new ArrayList<EntityTableViewType>() {{
      add( EntityTableViewType.FULL_VIEW );
      add( EntityTableViewType.CONVERSION_VIEW );
      add( EntityTableViewType.DATABASE_VIEW );
    }};
  }

  public DataDictionaryHtmlWriter( List<EntityTableViewType> generatedViews )
  {
    availableEntityModelViews = generatedViews;
  }

  @Override
  public void write( String dictionaryDest )
  {
    PLLoggerCategory.CONFIG.info( "Starting writing data dictionary in html ...." );
    // Directories and resources are prepared before any page writer opens files beneath them.
    prepareOutputResources( dictionaryDest );
    try {
      new DataDictionaryHtmlInfoWriter().write( dictionaryDest, availableEntityModelViews );
      PLLoggerCategory.CONFIG.info( "Finished writing all data dictionary in html." );
    } catch ( Throwable t ) {
      PLLoggerCategory.CONFIG.error( "Failed to write data dictionary html. exception thrown: " + t.getMessage() );
      // Rethrows the original Throwable without wrapping; the logged message may read "null" when
      // the throwable has no message.
      ExceptionUtil.throwUnchecked( t );
    }
  }

  @Override
  public void prepareOutputResources( String dictionaryDir )
  {
    // The superclass preparation runs before anything is placed under res/.
    super.prepareOutputResources( dictionaryDir );
    File resourceDir = new File( dictionaryDir, "res/" );
    makeSureDictionaryExist( resourceDir.getPath() );

    //copy images to res/
    try {
      // A failed image copy is only reported on stderr; the CSS and script copies below still run.
      StaticResource.DOWN_ARROW.copyTo( resourceDir );
      StaticResource.UP_ARROW.copyTo( resourceDir );
    } catch ( IOException e ) {
      System.err.println( "Unable to copy static resource: " + e.getMessage() );
    }

    //copy css and js files to res/
    copyResourceToFile( new File( resourceDir, "dictionary.css" ), "com/elnovio/tools/dictionary/data/templates/dictionary.css" );
    copyResourceToFile( new File( resourceDir, "dictionaryui.js" ), "com/elnovio/tools/dictionary/data/html/js/dictionaryui.js" );

    // Each view needs both <dest>/<view> for datamodel.html and <dest>/data/<view> for dmAll.html,
    // matching the paths the index writer uses.
    String dataDir = dictionaryDir + File.separator + "data/";
    for ( EntityTableViewType viewType : availableEntityModelViews ) {
      makeSureDictionaryExist( dictionaryDir + File.separator + viewType.getViewSubDirectory() );
      makeSureDictionaryExist( dataDir + viewType.getViewSubDirectory() );
    }
    // The typelist directory is prepared whatever the view list contains, because typelist pages
    // are written for every run.
    makeSureDictionaryExist( dataDir + "typelist/" );
  }

}
