/*
 * One row of the registry: dev, config and deploy paths, five flag columns stored as "X" or empty,
 * and one checksum per release, kept parallel to the releases array. Rows are parsed from and
 * written back to comma-separated text in the same column order, so the parsing constructor can
 * read toString output.
 */
package com.elnovio.tools.registry;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class RegistryEntry
{
  private static final String CHAR_CHECKMARK = "X";
  private static final String TOKEN = ",";

  private String dev;
  private String config;
  private String deploy;
  private String db;
  private String ignore;
  private String configurable;
  private String preserve;
  private String optional;
  private String[] releases;
  private String[] checksums;

  /**
   * Blank entry: every text field is empty and there is one empty checksum per release.
   */
  public RegistryEntry( String[] releases )
  {
    dev = "";
    config = "";
    deploy = "";
    db = "";
    ignore = "";
    configurable = "";
    preserve = "";
    optional = "";
    this.releases = releases;
    checksums = new String[releases.length];
    for( int i = 0; i < checksums.length; i++ ) {
      checksums[i] = "";
    }
  }

  /**
   * Parses the header line. With no releases supplied, every column after the eighth lands in
   * checksums and is treated as a release name, and the given release is appended if missing;
   * columns ending "r1,r2" with release "r3" give releases r1, r2, r3.
   */
  public RegistryEntry( String header, String release )
          throws NoSuchElementException
  {
    this( header, new String[0] );
    ArrayList<String> list = new ArrayList<String>();
    for( int i = 0; i < checksums.length; i++ ) {
      list.add( checksums[i] );
    }
    if( !list.contains( release ) ) {
      list.add( release );
      checksums = list.toArray( checksums );
    }
    // For the header, releases and checksums become the same array.
    releases = checksums;
  }

  /**
   * The tokenizer returns the commas themselves, so a bare comma means an empty field; otherwise
   * the value's trailing comma is consumed. "a,,b" yields "a", then "", then "b". With no tokens
   * left, nextToken throws NoSuchElementException.
   */
  public String getNextTokenAllowEmptyString( StringTokenizer token )
  {
    String str = token.nextToken();
    if( str.equals( "," ) ) {
      str = "";
    } else if( token.hasMoreTokens() ) {
      token.nextToken();
    }
    return str;
  }

  public RegistryEntry( String entry, String[] releases )
  {
    // The eight fixed columns are read first, and a line with fewer columns throws.
    StringTokenizer token = new StringTokenizer( entry, TOKEN, true );
    dev = getNextTokenAllowEmptyString( token );
    config = getNextTokenAllowEmptyString( token );
    deploy = getNextTokenAllowEmptyString( token );
    db = getNextTokenAllowEmptyString( token );
    ignore = getNextTokenAllowEmptyString( token );
    configurable = getNextTokenAllowEmptyString( token );
    preserve = getNextTokenAllowEmptyString( token );
    optional = getNextTokenAllowEmptyString( token );
    ArrayList<String> list = new ArrayList<String>();
    while( token.hasMoreTokens() ) {
      list.add( getNextTokenAllowEmptyString( token ) );
    }
    this.releases = releases;
    checksums = new String[releases.length];
    // toArray fills the preset array when it is large enough and puts null after the last item;
    // the loop below turns those nulls into "". Three releases and one checksum give [c, "", ""],
    // while more checksums than releases give a longer array.
    checksums = list.toArray( checksums );
    for( int i = 0; i < checksums.length; i++ ) {
      if( checksums[i] == null ) {
        checksums[i] = "";
      }
    }
  }

  public String getDev()
  {
    return dev;
  }

  public void setDev( String dev )
  {
    this.dev = dev;
  }

  public boolean hasDev()
  {
    return dev.length() > 0;
  }

  public String getConfig()
  {
    return config;
  }

  public void setConfig( String config )
  {
    this.config = config;
  }

  public String getDeploy()
  {
    return deploy;
  }

  public void setDeploy( String deploy )
  {
    this.deploy = deploy;
  }

  /**
   * deploy can be null after setDeploy(null), for example from a FileMapper with no deploy name,
   * so null counts as absent.
   */
  public boolean hasDeploy()
  {
    return deploy != null && deploy.length() > 0;
  }

  public boolean isDb()
  {
    // Only the exact checkmark "X" reads as true; any other text, including lowercase "x", reads
    // as false.
    return db.equals( CHAR_CHECKMARK );
  }

  public void setDb( boolean db )
  {
    this.db = db ? CHAR_CHECKMARK : "";
  }

  public boolean isIgnore()
  {
    return ignore.equals( CHAR_CHECKMARK );
  }

  public void setIgnore( boolean ignore )
  {
    this.ignore = ignore ? CHAR_CHECKMARK : "";
  }

  public boolean isConfigurable()
  {
    return configurable.equals( CHAR_CHECKMARK );
  }

  public void setConfigurable( boolean configurable )
  {
    this.configurable = configurable ? CHAR_CHECKMARK : "";
  }

  public boolean isPreserve()
  {
    return preserve.equals( CHAR_CHECKMARK );
  }

  public void setPreserve( boolean preserve )
  {
    this.preserve = preserve ? CHAR_CHECKMARK : "";
  }

  public boolean isOptional()
  {
    return optional.equals( CHAR_CHECKMARK );
  }

  public void setOptional( boolean optional )
  {
    this.optional = optional ? CHAR_CHECKMARK : "";
  }

  public String[] getReleases()
  {
    return releases;
  }

  public void setReleases( String[] releases )
  {
    this.releases = releases;
  }

  public String getChecksum( int index )
  {
    return checksums[index];
  }

  public void setChecksum( int index, String checksum )
  {
    // index is a release position, as returned by Registry.getReleaseIndex; an index out of range
    // throws.
    checksums[index] = checksum;
  }

  public boolean checksumMatches( int release1, int release2 )
  {
    return getChecksum( release1 ).equals( getChecksum( release2 ) );
  }

  public void setDeployOnly( int index )
  {
    // Because this marker is non-empty, existsInRelease and Registry.isDeployed treat the release
    // as present.
    checksums[index] = Registry.CHECKSUM_DEPLOY_ONLY;
  }

  public boolean existsInRelease( int index )
  {
    return getChecksum( index ).length() > 0;
  }

  public boolean isDeployOnly( int index )
  {
    // Case is ignored here, unlike in checksumMatches.
    return getChecksum( index ).equalsIgnoreCase( Registry.CHECKSUM_DEPLOY_ONLY );
  }

  public String getReleaseForChecksum( String checksum )
  {
    // The search runs from the last release backwards, so the latest release with a matching
    // checksum wins; null is returned if none matches.
    for( int i = checksums.length - 1; i >= 0; i-- ) {
      if( checksum.equals( checksums[i] ) ) {
        return releases[i];
      }
    }
    return null;
  }

  /**
   * Null paths are written as empty so the column positions hold; for the header entry the
   * checksum columns carry the release names.
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append( dev == null ? "" : dev );
    buf.append( ',' );
    buf.append( config == null ? "" : config );
    buf.append( ',' );
    buf.append( deploy == null ? "" : deploy );
    buf.append( ',' );
    buf.append( db );
    buf.append( ',' );
    buf.append( ignore );
    buf.append( ',' );
    buf.append( configurable );
    buf.append( ',' );
    buf.append( preserve );
    buf.append( ',' );
    buf.append( optional );
    for( int i = 0; i < checksums.length; i++ ) {
      buf.append( ',' );
      buf.append( checksums[i] );
    }
    return buf.toString();
  }
}
