/*
 * Builds the top-level navigation HTML pages of a data dictionary from the reference data passed
 * to the constructor. write first produces, for each requested view, a frameset page and a
 * left-hand list of entity links. It then writes the typelist frameset and list, the
 * field-to-entity index and finally index.html, which links to them all. Every page calls
 * printHeader, whose depth argument sets how many "../" steps lead back to res/dictionary.css from
 * the page's directory. An IOException on one page is printed and swallowed, so the remaining
 * pages are still attempted.
 */
package com.elnovio.tools.dictionary.data.html;

import com.elnovio.tools.dictionary.data.html.writer.EntityTableViewType;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.reader.EntityTable;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DataDictionaryHtmlIndexWriter
{
  /**
   * Source of the product name and version, the sorted entity tables and typelists, the column
   * map, and the link and page names used by every page; set once in the constructor.
   */
  EntityModelReferenceData referenceData;

  public DataDictionaryHtmlIndexWriter( EntityModelReferenceData refData )
  {
    // The assert only runs when assertions are enabled; otherwise a null is stored and fails on
    // the first referenceData call.
    assert refData != null;
    referenceData = refData;
  }

  /**
   * Each listed view gets its own datamodel.html and list page; an empty list writes none of them
   * but still writes the typelist, column and index pages.
   */
  public void write( String dictionaryDest, List<EntityTableViewType> availableEntityModelViews )
  {
    for ( EntityTableViewType viewType : availableEntityModelViews ) {
      generateDatamodelMain( dictionaryDest, viewType );
    }
    generateTypelistsMain( dictionaryDest );
    generateColumnIndex( dictionaryDest );
    generateIndexPage( dictionaryDest );
  }

  private void generateDatamodelMain( String dictionaryDest, EntityTableViewType viewType )
  {
    // Path relative to dictionaryDest, reused both as the output file and in the frame's src.
    String datamodelListFile = "data/" + viewType.getViewSubDirectory() + "dmAll.html";

    // The list page is written before the frameset page that points at it.
    generateDatamodelList( dictionaryDest, datamodelListFile, viewType );
    // The frameset sits in the view subdirectory, one level below dictionaryDest, hence header
    // depth 1 and the single "../" in the frame src.
    try ( CheckedPrintWriter writer = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + viewType.getViewSubDirectory() + "datamodel.html" ) ) ) {
      writer.println( "<HTML>" );
      printHeader( writer, referenceData.getProductName() + " " + referenceData.getProductVersion() + " Data Dictionary", 1 );
      writer.println( "<FRAMESET cols=\"20%,80%\">" );
      writer.println( "<FRAME src=\"../" + datamodelListFile + "\" name=\"navFrame\">" );
      writer.println( "<FRAME name=\"tableFrame\">" );
      writer.println( "</FRAMESET>" );
      writer.println( "</HTML>" );
      writer.flush();
    } catch ( IOException e ) {
      System.out.println( "IO Exception: " + e.getMessage() );
    }
  }

  private void generateDatamodelList( String dictionaryDest, String datamodelListFile, EntityTableViewType viewType )
  {
    try ( CheckedPrintWriter pw = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + datamodelListFile ) ) ) {
      pw.println( "<HTML>\n" );
      // The list lives under data/<view>/, two levels down, so depth 2 and the "../../index.html"
      // Home link both climb back to dictionaryDest.
      printHeader( pw, null, 2 );
      pw.println( "<div class='biglist'>" );
      pw.println( "<A HREF=\"../../index.html\" target=\"_top\">Home</A><BR>" );

      // Only tables accepted by the view's filter are listed, in the order the reference data
      // returns them.
      for ( EntityTable table : referenceData.getSortedFilteredEntityTables( viewType.getEntityTableFilter() ) ) {
        pw.println( referenceData.getTypeLink( table.getName() ) + "<BR>" );
      }
      pw.println( "<BR>" );
      pw.println( "</div>" );
      pw.println( getTimestamp() );
      pw.println( "</HTML>" );
      pw.flush();
    } catch ( IOException e ) {
      e.printStackTrace();
    }
  }

  private void generateTypelistsMain( String dictionaryDest )
  {
    // The typelist frameset is written at the root, so its frame src needs no "../" and its header
    // uses depth 0.
    String typelistsListFile = "data/typelist/typelistsList.html";

    generateTypelistsList( dictionaryDest, typelistsListFile );
    try {
      CheckedPrintWriter writer = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + "typelists.html" ) );
      writer.println( "<HTML>" );
      printHeader( writer, referenceData.getProductName() + " " + referenceData.getProductVersion() + " Typelists", 0 );
      writer.println( "<FRAMESET cols=\"20%,80%\">" );
      writer.println( "<FRAME src=\"" + typelistsListFile + "\" name=\"navFrame\">" );
      writer.println( "<FRAME name=\"tableFrame\">" );
      writer.println( "</FRAMESET>" );
      writer.println( "</HTML>" );
      writer.flush();
      writer.close();
    } catch ( IOException e ) {
      System.out.println( "IO Exception: " + e.getMessage() );
    }
  }

  private void generateTypelistsList( String dictionaryDest, String typelistsListFile )
  {
    List<String> typelists = referenceData.getSortedTypelists();
    try {
      CheckedPrintWriter writer = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + typelistsListFile ) );
      writer.println( "<HTML>\n" );
      printHeader( writer, null, 2 );
      writer.println( "<div class='biglist'>" );
      writer.println( "<A HREF=\"../../index.html\" target=\"_top\">Home</A>" );
      writer.println( "<BR><BR>" );
      for ( String typelist : typelists ) {
        writer.println( "<A HREF=\"" + typelist + "_tl.html\" TARGET=\"tableFrame\">" + typelist + "</A><BR>" );
      }
      writer.println( "</div>" );
      writer.println( getTimestamp() );
      writer.println( "</HTML>" );
      writer.flush();
      writer.close();
    } catch ( IOException e ) {
      System.out.println( "IO Exception: " + e.getMessage() );
    }
  }

  private void generateColumnIndex( String dictionaryDest )
  {
    try {
      CheckedPrintWriter writer = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + "columns.html" ) );
      writer.println( "<HTML>" );
      printHeader( writer, referenceData.getProductName() + " " + referenceData.getProductVersion() + " Data Dictionary", 0 );
      writer.println( "<BODY>" );
      writeAllColumns( writer );
      writer.println( "</BODY>" );
      writer.println( "</HTML>" );
      writer.flush();
      writer.close();
    } catch ( IOException e ) {
      System.out.println( "IO Exception: " + e.getMessage() );
    }
  }

  /**
   * Prints one block per field name: a title, then one link per entity that has the field. Field
   * names are sorted case-insensitively, and entity names case-sensitively. Links point into the
   * full view's data directory relative to dictionaryDest, which is correct for columns.html at
   * the root but not for a caller writing elsewhere.
   */
  public void writeAllColumns( CheckedPrintWriter writer )
    throws IOException
  {
    // Copies the keys so the sort does not touch the map's own key set.
    List<String> columns = new ArrayList<String>( referenceData.getColumnMap().keySet() );
    Collections.sort( columns, String.CASE_INSENSITIVE_ORDER );
    String datamodelDir = "data/" + EntityTableViewType.FULL_VIEW.getViewSubDirectory();
    for ( String name : columns ) {
      List<String> entities = referenceData.getColumnMap().get( name );
      // Duplicate entity entries collapse here, but "Claim" and "Claim (extension)" are different
      // strings, so both survive and give two links to the same page.
      HashSet<String> unique = new HashSet<String>( entities );
      entities = new ArrayList<String>( unique );
      Collections.sort( entities );
      writer.println( "<span class='coltitle'>" + name + "</span><br>" );
      for ( String entity : entities ) {
        boolean extension = false;
        String pageName = entity;
        // Example: "Claim (extension)" becomes pageName "Claim"; the link targets
        // getTypePage("Claim") and the suffix is printed after the link text.
        if ( entity.endsWith( " (extension)" ) ) {
          // Remove the extension text when creating the page name
          extension = true;
          pageName = entity.substring( 0, entity.lastIndexOf( " (extension)" ) );
        }
        writer.println( "<A HREF=\"" + datamodelDir + referenceData.getTypePage( pageName ) + "\" TARGET=\"tableFrame\">" + pageName + "</A>" + (extension ? " (extension)" : "") + "<br>" );
      }
      writer.println( "<br>" );
    }
  }

  private void generateIndexPage( String dictionaryDest )
  {
    // The index links to all three views whatever list was passed to write.
    String dmVersion = "Entity model version " + referenceData.getEntityModelVersion();
    try ( CheckedPrintWriter indexWriter = new CheckedPrintWriter( FileUtil.getFileWriter( dictionaryDest + "index.html" ) ) ) {
      indexWriter.println( "<html>" );
      printHeader( indexWriter, "Elnovio " + referenceData.getProductName() + " " + referenceData.getProductVersion() + " Data Dictionary", 0 );
      indexWriter.println( "<body>" );
      indexWriter.println( "<center>" );
      indexWriter.println( "<font size=+2><b>" + referenceData.getProductName() + " " + referenceData.getProductVersion() + "</b></font><br>" );
      indexWriter.println( "<font size=+1><b>Data Dictionary</b></font><br><br>" );
      indexWriter.println( "<font size=-1>" + dmVersion + " - " + getTimestamp() + "</font><br><br>" );
      indexWriter.println( "<b><a href=\"" + EntityTableViewType.FULL_VIEW.getViewSubDirectory() + "datamodel.html\">Data Entities</a></b><br>" );
      indexWriter.println( "<b><a href=\"" + EntityTableViewType.DATABASE_VIEW.getViewSubDirectory() + "datamodel.html\">Data Entities (Database View)</a></b><br>" );
      indexWriter.println( "<b><a href=\"" + EntityTableViewType.CONVERSION_VIEW.getViewSubDirectory() + "datamodel.html\">Data Entities (Migration View)</a></b><br><br>" );
      indexWriter.println( "<b><a href=\"typelists.html\">Typelists</a></b><br><br>" );
      indexWriter.println( "<b><a href=\"columns.html\">All fields</a></b> (an index of field names to entities containing them)<br>" );
      indexWriter.println( "</center>" );
      indexWriter.println( "</body>" );
      indexWriter.println( "</html>" );
      indexWriter.flush();
    } catch ( IOException e ) {
      System.out.println( "IO Exception while creating index.html: " + e.getMessage() );
    }
  }

  /**
   * Writes a <head> block with a UTF-8 meta tag, an optional title (omitted when null) and the
   * stylesheet link. Example: depth 2 yields href="../../res/dictionary.css". No line break
   * follows </head>.
   */
  private void printHeader( Appendable out, String title, int depth )
    throws IOException
  {
    out.append( "<head>" ).append( newLine() );
    out.append( "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>" ).append( newLine() );
    if ( title != null ) {
      out.append( "  <title>" ).append( title ).append( "</title>" ).append( newLine() );
    }
    out.append( "  <link rel=\"StyleSheet\" href=\"" );
    for ( int i = 0; i < depth; i++ ) {
      out.append( "../" );
    }
    out.append( "res/dictionary.css\" TYPE=\"text/css\"/>" ).append( newLine() );
    out.append( "</head>" );
  }

  private String newLine()
  {
    // Commons IO's line separator is the platform's, so output line endings vary with the OS.
    return IOUtils.LINE_SEPARATOR;
  }

  /**
   * Formats the current moment with the default locale's date and time styles, as "Built on <date>
   * at <time>". It is evaluated on each call, so pages written moments apart can show different
   * times.
   */
  protected static String getTimestamp()
  {
    DateFormat dateFormat = DateFormat.getDateInstance();
    DateFormat timeFormat = DateFormat.getTimeInstance();

    Date time = Calendar.getInstance().getTime();
    return "Built on " + dateFormat.format( time ) + " at " + timeFormat.format( time );
  }
}
