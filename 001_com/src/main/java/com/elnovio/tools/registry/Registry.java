/*
 * Loads, edits and saves a comma-separated registry that records, for each config path, a dev
 * path, a deploy path, flags and one checksum per release. The constructor reads the whole file:
 * the first line becomes a header entry whose trailing columns name the releases, and each later
 * line becomes an entry keyed by its config path. Mappers call updateFile to add or refresh
 * entries. Checksums are MD5 hex strings of file contents, and saveToFile writes the header and
 * all entries back to the same file.
 */
package com.elnovio.tools.registry;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Registry
        implements RegistryConstants
{
  /**
   * Checksum stored for entries that have a deploy path but no dev file.
   */
  public static final String CHECKSUM_DEPLOY_ONLY = "DEPLOY_ONLY";
  private static final int BUFFER_SIZE = 8192;

  private String _filename;
  private RegistryEntry _header;
  /**
   * The TreeMap keeps entries sorted by config path, so saveToFile writes them in that order; a
   * later line with the same config replaces an earlier one.
   */
  private Map<String, RegistryEntry> _map;
  /**
   * One digest object is shared by every checksum calculation and reset before each use.
   */
  private static MessageDigest _messageDigest;

  public static final String REGISTRY_QUIET = "com.elnovio.pl.registry.quiet";

  public Registry( String filename, String release )
          throws IOException
  {
    _filename = filename;
    Reader reader = FileUtil.getFileReader( _filename );
    try {
      populateRegistryEntry( reader, release );
    } finally {
      StreamUtil.close( new Closeable[]{reader} );
    }
  }

  private void populateRegistryEntry( Reader reader, String release )
          throws IOException
  {
    _map = new TreeMap<String, RegistryEntry>();
    // The header is built with the release name, which is appended to the release list if it is
    // not already there, so each entry read below gets a checksum slot for it.
    _header = new RegistryEntry( readLine( reader ), release );
    while( reader.ready() ) {
      RegistryEntry entry = new RegistryEntry( readLine( reader ), _header.getReleases() );
      _map.put( entry.getConfig(), entry );
    }
  }

  private String readLine( Reader reader )
          throws IOException
  {
    StringBuilder buf = new StringBuilder();
    // Reading stops at a newline or end of input and drops every '\r', so lines ending in CRLF and
    // in LF read the same; the newline itself is not returned.
    for( int ch = reader.read(); ch != -1 && ch != '\n'; ch = reader.read() ) {
      if( ch != '\r' ) {
        buf.append( (char)ch );
      }
    }
    return buf.toString();
  }

  public void cleanChecksumForRelease( int release )
  {
    for( RegistryEntry registryEntry : _map.values() ) {
      // An empty checksum makes existsInRelease false for that release.
      registryEntry.setChecksum( release, "" );
    }
  }

  public int updateFile( String devhome, int release, File file, String config, String deploy,
                         AffectsDB db, Ignore ignore, Configurable configurable, Preserve preserve,
                         Optional optional )
          throws IOException
  {
    RegistryEntry newEntry;
    RegistryEntry entry = _map.get( config );
    // An unknown config gets a fresh entry with one empty checksum per header release.
    if( entry == null ) {
      newEntry = new RegistryEntry( _header.getReleases() );
    } else {
      newEntry = entry;
    }
    if( file == null ) {
      debug( "Updating deploy-only entry: " + config );
      // Deploy-only marking is skipped when the entry already has a dev path, so the existing
      // checksum for this release is kept.
      if( !newEntry.hasDev() ) {
        newEntry.setDeployOnly( release );
      }
      newEntry.setConfig( config );
      newEntry.setDeploy( deploy );
    } else {
      debug( "Updating entry: " + config );
      String filename = file.getAbsolutePath();
      // The dev path is the absolute path minus devhome, with backslashes turned into '/'; devhome
      // "C:\dev" and file "C:\dev\conf\a.xml" give "/conf/a.xml".
      String dev = filename.substring( devhome.length() ).replace( '\\', '/' );
      String checksum;
      // A missing file returns 0 and leaves the registry unchanged; other read errors propagate to
      // the caller.
      try {
        checksum = calculateChecksum( file );
      } catch( FileNotFoundException e ) {
        debug( "Cannot find file: " + file.getAbsolutePath() );
        return 0;
      }
      newEntry.setDev( dev );
      newEntry.setConfig( config );
      newEntry.setDeploy( deploy );
      // Each marker argument becomes a boolean flag by identity with its constant.
      newEntry.setDb( db == AFFECTS_DB );
      newEntry.setIgnore( ignore == IGNORE );
      newEntry.setConfigurable( configurable == CONFIGURABLE );
      newEntry.setPreserve( preserve == PRESERVE );
      newEntry.setOptional( optional == OPTIONAL );
      newEntry.setChecksum( release, checksum );
    }
    // A new entry is added under config; an existing one is stored back under the same key.
    _map.put( config, newEntry );
    // One entry updated; callers sum these counts.
    return 1;
  }

  public int getReleaseIndex( String release )
  {
    String[] releases = _header.getReleases();
    for( int i = 0; i < releases.length; i++ ) {
      if( releases[i].equals( release ) ) {
        return i;
      }
    }
    // -1 means the header does not name the release.
    return -1;
  }

  public boolean containsConfigFile( String config )
  {
    return _map.get( config ) != null;
  }

  public boolean isDeployed( String config, int release )
  {
    RegistryEntry entry = _map.get( config );
    // Deployed requires both a non-empty deploy path and a non-empty checksum in that release.
    return entry != null && entry.hasDeploy() && entry.existsInRelease( release );
  }

  public boolean isIgnore( String config )
  {
    RegistryEntry entry = _map.get( config );
    return entry != null && entry.isIgnore();
  }

  public RegistryEntry getRegistryEntry( String config )
  {
    return _map.get( config );
  }

  public RegistryEntry createRegistryEntry( String config )
  {
    RegistryEntry entry = new RegistryEntry( _header.getReleases() );
    // Replaces any entry already stored under config with a blank one.
    _map.put( config, entry );
    return entry;
  }

  public Iterator<RegistryEntry> iterateEntries()
  {
    return _map.values().iterator();
  }

  public Collection<RegistryEntry> getEntries()
  {
    return _map.values();
  }

  public void saveToFile()
          throws IOException
  {
    Writer fw = FileUtil.getFileWriter( _filename );
    try {
      // The header is written first, as the constructor expects, followed by the entries in config
      // order, each on its own '\n'-terminated line.
      fw.write( _header.toString() );
      fw.write( "\n" );
      for( RegistryEntry registryEntry : _map.values() ) {
        fw.write( registryEntry.toString() );
        fw.write( "\n" );
      }
    } finally {
      StreamUtil.close( new Closeable[]{fw} );
    }
  }

  private static MessageDigest getMessageDigest()
  {
    if( _messageDigest == null ) {
      try {
        // If MD5 is unavailable, the error is printed and null is returned.
        _messageDigest = MessageDigest.getInstance( "MD5" );
      } catch( NoSuchAlgorithmException nsae ) {
        nsae.printStackTrace();
      }
    }
    return _messageDigest;
  }

  public static String calculateChecksum( File file )
          throws IOException
  {
    byte[] buf = new byte[BUFFER_SIZE];
    // The reset clears leftover state from earlier files before this file is streamed through the
    // digest.
    getMessageDigest().reset();
    DigestInputStream dis = null;
    try {
      dis = new DigestInputStream( new FileInputStream( file ), getMessageDigest() );
      while( dis.read( buf, 0, BUFFER_SIZE ) != -1 ) /* loop */ ;
    } finally {
      if( dis != null ) {
        dis.close();
      }
    }
    // digest() is taken only after the stream has been read to the end, so it covers the whole
    // file.
    byte[] fileDigest = getMessageDigest().digest();

    StringBuilder checksumSb = new StringBuilder();
    for( byte b : fileDigest ) {
      // Each byte is masked to 0-255 and written as two lowercase hex digits; 0x0a becomes "a" and
      // is padded to "0a", so the result is always 32 characters.
      String hexStr = Integer.toHexString( 0xFF & b );
      if( hexStr.length() < 2 ) {
        checksumSb.append( "0" );
      }
      checksumSb.append( hexStr );

    }
    return checksumSb.toString();
  }

  public static void debug( String message )
  {
    // Output is suppressed whenever the quiet system property is set, whatever its value.
    if( System.getProperty( REGISTRY_QUIET ) == null ) {
      System.out.println( message );
    }
  }
}
