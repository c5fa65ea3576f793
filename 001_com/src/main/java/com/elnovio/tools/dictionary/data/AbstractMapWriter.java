package com.elnovio.tools.dictionary.data;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.ObjectUtils;

/**
 * Encapsulates the data to create a mapping of data model objects to the underlying
 * db schema objects.
 */
public abstract class AbstractMapWriter
{
  private final File _outputDir;

  public AbstractMapWriter(File outputDir)
  {
    _outputDir = outputDir;
  }

  
  protected File getOutputDir() {return _outputDir;}

  /**
   * Writes the mapping to a file in the specified format.
   * @param writeToCSV whether or not the output should be written in CSV format
   * @param outputFile the file to write to
   * @param split whether to split out files by mapped Gosu type
   * @throws IOException
   * @throws TransformerException
   */
  protected void writeMappingFile(File outputFile, boolean writeToCSV, boolean split)
      throws IOException, TransformerException
  {
    // The XML is always built first. CSV output is produced by transforming it.
    String mappingString = constructMapXMLString(writeToCSV);

    if( writeToCSV )
    {
      StringWriter stringWriter = transformMappingToCSV( mappingString );
      if( split )
      {
        // split only has an effect when writing CSV.
        splitIntoIndividualFiles( stringWriter, outputFile );
      }
      else
      {
        FileUtil.write(outputFile, stringWriter.toString());
      }
    }
    else
    {
      FileUtil.write(outputFile, mappingString);
    }

  }

  /**
   * The first CSV line is the header, and it is repeated in every file. Rows go to one file per
   * first-column value. Same-entity rows must be contiguous; if an entity reappears later, a
   * writer is opened again for the same file name.
   */
  private void splitIntoIndividualFiles( StringWriter stringWriter, File outputFile )
    throws IOException
  {
    String prefix = getPrefix( outputFile );

    BufferedReader reader = new BufferedReader( new StringReader( stringWriter.toString() ) );
    // For empty CSV text, the header is null and the loop never runs, so no files are written.
    String header = reader.readLine();
    String lastEntity = null;
    BufferedWriter fw = null;
    try
    {
      for (String line; (line = reader.readLine()) != null; )
      {
        // The row must have a non-empty first column. If assertions are off and there is no comma,
        // substring throws.
        int iComma = line.indexOf( ',' );
        assert iComma > 0 : line;
        String currentEntity = line.substring( 0, iComma );
        if( !ObjectUtils.equals( lastEntity, currentEntity ) )
        {
          if( fw == null )
          {
            assert lastEntity == null : line;
          }
          else
          {
            fw.close();
          }

          String currentEntityNoQuotes;
          // Quotes are removed only when they wrap both ends.
          if( currentEntity.startsWith( "\"" ) && currentEntity.endsWith( "\"" ) )
          {
            currentEntityNoQuotes = currentEntity.substring( 1, currentEntity.length() - 1 );
          }
          else
          {
            currentEntityNoQuotes = currentEntity;
          }

          //noinspection IOResourceOpenedButNotSafelyClosed
          fw = new BufferedWriter( FileUtil.getFileWriter( new File( _outputDir, prefix + "." + currentEntityNoQuotes + ".csv" ) ) );
          fw.write( header );
          fw.newLine();
          lastEntity = currentEntity;
        }
        fw.write( line );
        fw.newLine();
      }

      }
    finally
    {
      // Closes the last writer even when writing fails.
      if( fw != null )
      {
        fw.close();
      }
    }
  }

  private String getPrefix( File outputFile )
  {
    String outputFileName = outputFile.getName();
    int lastDot = outputFileName.lastIndexOf( '.' );
    // Only the last extension is dropped. "dm.map.csv" gives "dm.map", and a name with no dot is
    // kept whole.
    return outputFileName.substring( 0, (lastDot == -1 ? outputFileName.length() : lastDot) );
  }

  /**
   * Transform the XML mapping to CSV.
   *
   * @param xmlFileName the XML mapping string
   * @return the transformed CSV
   * @throws TransformerException
   * @throws IOException
   */
  protected abstract StringWriter transformMappingToCSV(String xmlFileName)
      throws TransformerException, IOException;

  /**
   * Construct an xml representation of the mapping to be written to a file
   * @param writeToCSV whether or not the output should be written in CSV format
   */
  protected abstract String constructMapXMLString(boolean writeToCSV);
}
