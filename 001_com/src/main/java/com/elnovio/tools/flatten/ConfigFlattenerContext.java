package com.elnovio.tools.flatten;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.elnovio.tools.locale.properties.SortedProperties;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The context of a {@link ConfigFlattener} session. {@code ConfigFlattenerContext} keeps track of the files of the
 * flattened configuration and the modules they came from, and can store this list into a registry file.
 */
public class ConfigFlattenerContext
{
  /**
   * The files explicitly excluded from locking.
   *
   * <ul>
   *   <li><i>config/metadata/tags.lst</i></li>
   *   <li><i>config/integration/schemas/codegen-schemas.txt</i></li>
   * </ul>
   */
  private static final Set<String> FILES_EXCLUDED_FROM_LOCKING = ImmutableSet.of(
    "config/metadata/tags.lst",
    "config/integration/schemas/codegen-schemas.txt"
  );

  /**
   * The folder explicitly excluded from locking.
   */
  private static final String FOLDER_EXCLUDED_FROM_LOCKING = "config/datatypes/";

  /**
   * The files in the folder {@code config/locale} which have the file name beginning with {@code display} and ending
   * with {@code .properties} are treated as display key files and are excluded from locking.
   */
  private static final String LOCALE_DISPLAY_KEYS_FILENAME_BEGINNING = "config/locale/display";
  /**
   * The extension for the files which are treated as display key files. Refer to the above
   * {@code LOCALE_DISPLAY_KEYS_FILENAME_BEGINNING} for more information.
   */
  private static final String LOCALE_DISPLAY_KEYS_FILENAME_EXTENSION = ".properties";

  /**
   * This exclusion applies only to setLocked; setLockedDirectory locks an entry even when its path
   * is excluded.
   */
  private static boolean isEntryExcludedFromLocking( String path )
  {
    return path.startsWith( FOLDER_EXCLUDED_FROM_LOCKING )
           || FILES_EXCLUDED_FROM_LOCKING.contains( path )
           || isLocaleDisplayKeyFile( path );
  }

  private static boolean isLocaleDisplayKeyFile( String path )
  {
    // Only the prefix and suffix are checked. "config/locale/display_fr.properties" matches, but
    // "config/locale/fr/display.properties" does not.
    return path.startsWith( LOCALE_DISPLAY_KEYS_FILENAME_BEGINNING )
           && path.endsWith( LOCALE_DISPLAY_KEYS_FILENAME_EXTENSION );
  }

  /**
   * One registry line: a relative path and its directory flag, lock flag and contributing modules.
   */
  private static class Entry
  {
    private final String _path;
    private boolean _directory = false;
    private boolean _locked = false;
    /**
     * A TreeSet keeps the registry's module list sorted and free of duplicates.
     */
    private final Set<String> _modules = new TreeSet<>();

    private Entry( String path )
    {
      _path = path;
    }

    /**
     * A copy replaces every earlier module, so only the last module that copied the path is
     * recorded; merges accumulate instead.
     */
    private void setModule( String module )
    {
      checkValidModule( module );
      _modules.clear();
      _modules.add( module );
    }

    private void addModule( String module )
    {
      checkValidModule( module );
      _modules.add( module );
    }

    private void setLocked()
    {
      if( !isEntryExcludedFromLocking( _path ) )
      {
        _locked = true;
      }
    }

    /**
     * Mark this entry as a locked directory
     */
    public void setLockedDirectory()
    {
      _locked = true;
      _directory = true;
    }

    /**
     * Check if this entry is a file inside the specified directory
     *
     * @param dir a path with a unix style separator
     */
    public boolean isFileInDirectory( String dir )
    {
      // The '/' check keeps dir "config/a" from matching "config/ab/x". The directory's own entry
      // and other directory entries never match.
      return !_directory && _path.startsWith( dir ) && _path.length() > dir.length() && _path.charAt( dir.length() ) == '/';
    }
  }

  /**
   * Used only by moduleLocked to find the paths a module copied or merged.
   */
  private final SetMultimap<String, String> _filesByModule = HashMultimap.create();
  /**
   * Sorted by path, so registry lines come out in path order.
   */
  private final Map<String, Entry> _entriesByPath = new TreeMap<>();
  /**
   * Once set it is never cleared, so any later fileCopied or fileMerged throws.
   */
  private boolean _startedLocking = false;

  private Entry entryFor( String path )
  {
    checkValidPath( path );
    // Entries are created on first mention, so locking a path that was never copied adds an entry
    // with no modules.
    return _entriesByPath.computeIfAbsent( path, Entry::new );
  }

  /**
   * Notifies the {@code ConfigFlattenerContext} that the file with the specified relative path has been
   * copied from the specified application module.
   *
   * @param path   the copied file relative path in the flattened configuration
   * @param module the name of the application module to copy the file from
   */
  public void fileCopied( String path, String module )
  {
    checkNothingLockedYet();
    entryFor( path ).setModule( module );
    _filesByModule.put( module, path );
  }

  /**
   * Notifies the {@code ConfigFlattenerContext} that the file with the specified relative path has been
   * merged with content from the specified application module.
   *
   * @param path   the merged file relative path in the flattened configuration
   * @param module the name of the application module the merged content came from
   */
  public void fileMerged( String path, String module )
  {
    checkNothingLockedYet();
    entryFor( path ).addModule( module );
    _filesByModule.put( module, path );
  }

  /**
   * Notifies the {@code ConfigFlattenerContext} that the module file with the specified relative path must be locked.
   *
   * @param path the file relative path in the flattened configuration
   */
  public void fileLocked( String path )
  {
    _startedLocking = true;
    entryFor( path ).setLocked();
  }

  /**
   * Notifies the {@code ConfigFlattenerContext} that all the application module files previously copied from the
   * specified application module must be locked.
   *
   * @param module the name of the locked application module
   */
  public void moduleLocked( String module )
  {
    _startedLocking = true;
    // Locks only the paths recorded so far for the module; a module with no recorded files changes
    // nothing.
    _filesByModule.get( checkValidModule( module ) ).forEach( this::fileLocked );
  }

  /**
   * Notifies the {@code ConfigFlattenerContext} that all the application module files available in the flattened
   * configuration under the given directory must be locked.
   *
   * @param dir the directory relative path in the flattened configuration
   */
  public void directoryLocked( String dir )
  {
    _startedLocking = true;
    // Files below the directory that are excluded from locking stay unlocked, even though the
    // directory entry itself is locked.
    entryFor( dir ).setLockedDirectory();
    _entriesByPath.values().stream()
      .filter( entry -> entry.isFileInDirectory( dir ) )
      .forEach( Entry::setLocked );
  }

  /**
   * Stores the registry of the flattened files into the specified file.
   * {@code ConfigFlattenerContext}'s state is not affected by the method call.
   *
   * @param path a file to store the registry into
   * @throws IOException if an I/O error occurs writing to or creating the file
   */
  public void storeRegistry( Path path ) throws IOException
  {
    // Written as UTF-8, replacing any existing file.
    try( Writer writer = Files.newBufferedWriter( path, Charsets.UTF_8 ) )
    {
      storeRegistry( writer );
    }
  }

  /**
   * Stores the registry of the flattened files into the specified writer using the properties format.
   *
   * @param writer the writer to store the properties into
   * @throws IOException if an I/O error occurs writing to the writer
   */
  @VisibleForTesting
  void storeRegistry( Writer writer ) throws IOException
  {
    Joiner modulesJoiner = Joiner.on( ',' );
    // Parameters come out in key order, for example "directory=true&locked=true&modules=a,b". An
    // entry with no flags and no modules gets an empty value.
    Joiner.MapJoiner parametersJoiner = Joiner.on( '&' ).withKeyValueSeparator( "=" );
    Properties properties = new SortedProperties( false );
    for( Entry entry : _entriesByPath.values() )
    {
      Map<String, String> parameters = new TreeMap<>();
      if( entry._directory )
      {
        parameters.put( "directory", "true" );
      }
      if( entry._locked )
      {
        parameters.put( "locked", "true" );
      }
      if( !entry._modules.isEmpty() ) // empty for entries that were only locked
      {
        parameters.put( "modules", modulesJoiner.join( entry._modules ) );
      }
      properties.setProperty( entry._path, parametersJoiner.join( parameters ) );
    }
    properties.store( writer, null );
  }

  private static String checkValidPath( String path )
  {
    // Paths must be relative, with no leading or trailing '/', which the '/' check in
    // isFileInDirectory relies on.
    if( path == null || path.isEmpty() || path.startsWith( "/" ) || path.endsWith( "/" ) )
    {
      throw new IllegalArgumentException( "Invalid path: " + path );
    }
    return path;
  }

  /**
   * Covers the registry's separators: ',' between modules, '=' and '&' between parameters, plus
   * '/', '%' and '+'.
   */
  private static final CharMatcher ILLEGAL_MODULE_CHARACTERS = CharMatcher.anyOf( "/,=&%+" ).precomputed();

  private static String checkValidModule( String module )
  {
    if( module == null || module.isEmpty() || ILLEGAL_MODULE_CHARACTERS.matchesAnyOf( module ) )
    {
      throw new IllegalArgumentException( "Invalid module: " + module );
    }
    return module;
  }

  /**
   * Enforces that all copy and merge notifications come before any lock call.
   */
  private void checkNothingLockedYet()
  {
    if( _startedLocking )
    {
      throw new IllegalStateException( "fileCopied and fileMerged may not be called after fileLocked, moduleLocked, or directoryLocked" );
    }
  }

}
