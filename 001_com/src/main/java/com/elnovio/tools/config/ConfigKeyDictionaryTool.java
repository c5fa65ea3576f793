/*
 * Finds an application's configuration key class by naming convention, collects its public static
 * multi-file, multi-directory and single-directory keys, sorts them by path and writes a
 * dictionary file. Each line of the file holds a key's path and its key class name without the
 * "Key" suffix, separated by a comma and ended by CRLF. writeKeysToFile runs these three steps in
 * order, and the file is overwritten each time.
 */
package com.elnovio.tools.config;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.pl.config.PLConfigResourceKeys;

import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class ConfigKeyDictionaryTool
{
  public ConfigKeyDictionaryTool()
  {
  }

  public void writeKeysToFile( String appName, TFile file ) throws Exception
  {
    Class configResourceKeysClass = getConfigResourceKeysClass( appName );
    List<ConfigResourceKey> keys = getKeys( configResourceKeysClass );
    writeFile( keys, file );
  }

  /**
   * Builds the class name from the app name; "cc" gives
   * com.elnovio.cc.system.config.CCConfigResourceKeys. If that class is absent,
   * PLConfigResourceKeys is used.
   */
  Class getConfigResourceKeysClass( String appName ) throws Exception
  {
    // Both cases come from the same input, so "Cc" and "cc" name the same class.
    String strUpperCaseProductCode = appName.toUpperCase();
    String strLowerCaseProductCode = appName.toLowerCase();
    String configResourceKeysClassName = "com.elnovio." + strLowerCaseProductCode + ".system.config." + strUpperCaseProductCode + "ConfigResourceKeys";
    try
    {
      return Class.forName( configResourceKeysClassName );
    }
    catch( ClassNotFoundException e )
    {
      return PLConfigResourceKeys.class;
    }
  }

  List<ConfigResourceKey> getKeys( Class configResourceKeysClass ) throws Exception
  {
    List<ConfigResourceKey> allKeys = new ArrayList<ConfigResourceKey>();
    // getFields returns public fields only, inherited ones included.
    for( Field field : configResourceKeysClass.getFields() )
    {
      if( ConfigResourceKey.class.isAssignableFrom( field.getType() ) )
      {
        int mod = field.getModifiers();
        assert Modifier.isStatic( mod ) : "ConfigResourceKey field is not static";
        // Reads the static value; a null key fails every instanceof check and is left out.
        ConfigResourceKey key = (ConfigResourceKey) field.get( null );
        if( key instanceof MultiFileKey || key instanceof MultiDirKey || key instanceof SingleDirKey )
        {
          allKeys.add( key );
        }
      }
    }
    // Sorting by path gives the output file a fixed order.
    Collections.sort( allKeys, new Comparator<ConfigResourceKey>()
    {

      @Override
      public int compare( ConfigResourceKey o1, ConfigResourceKey o2 )
      {
        return o1.getPath().compareTo( o2.getPath() );
      }
    } );
    return allKeys;
  }

  void writeFile( List<ConfigResourceKey> keys, TFile file ) throws Exception
  {
    // OVERWRITE replaces any earlier content of the dictionary file.
    BufferedWriter writer = file.io().bufferedWriter( OutputMode.OVERWRITE );
    try
    {
      for( ConfigResourceKey key: keys )
      {
        writer.write( key.getPath() );
        writer.write( ',' );
        // E.g. a MultiFileKey with path p gives the line "p,MultiFile".
        writer.write( describe( key ) );
        writer.write( "\r\n" );
      }
    }
    finally
    {
      // Closed in finally so the file is released even when a write fails.
      writer.close();
    }
  }

  // Key class name without its last three characters (the "Key" suffix)
  private String describe( ConfigResourceKey key )
  {
    String name = key.getClass().getSimpleName();
    return name.substring( 0, name.length() - 3 );
  }
}
