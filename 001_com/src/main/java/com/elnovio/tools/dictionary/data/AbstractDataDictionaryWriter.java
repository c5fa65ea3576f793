package com.elnovio.tools.dictionary.data;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Data dictionary writer base class.
 */
public abstract class AbstractDataDictionaryWriter
{

  /**
   * Performs output of data dictionary.
   */
  public abstract void write( String dictionaryDest )
    throws FileNotFoundException;

  /**
   * This is a hook for subclasses. The base version only makes sure the destination directory
   * exists.
   */
  public void prepareOutputResources( String dictionaryDest )
  {
    makeSureDictionaryExist( dictionaryDest );
  }

  protected void makeSureDictionaryExist( String dictionaryDest )
  {
    File destinationDirectory = new File( dictionaryDest );
    if ( ! destinationDirectory.exists())
    {
      // The mkdirs result is ignored. A failure only shows up later, when files are written.
      destinationDirectory.mkdirs();
    }
  }


  /**
   * Copies the specified resource to a file.
   *
   * @param toFile       The output file
   * @param resourceName The name of the resource to be copied
   */
  protected void copyResourceToFile(File toFile, String resourceName)
  {
    // The name is resolved through the class loader, so it is a classpath-relative name without a
    // leading slash.
    URL resource = getClass().getClassLoader().getResource(resourceName);

    if (resource != null)
    {
      try
      {
        FileUtil.copyToFile(resource, toFile);
      }
      catch (IOException e)
      {
        // Failures are only reported to stderr. Output continues without that resource.
        System.err.println("Unable to copy resource '" + resourceName + "': " + e.getMessage());
      }
    }
    else
    {
      System.err.println("Unable to copy resource '" + resourceName + "':  File not found in classpath.");
    }
  }
}
