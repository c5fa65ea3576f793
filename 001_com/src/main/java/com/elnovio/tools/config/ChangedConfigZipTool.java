/*
 * Finds the configuration files under modules/configuration of an application root that are
 * missing from the base directory inside modules/base.zip or differ from it, and copies them into
 * a new ZIP under the same relative paths. writeConfigToArchive stores the exclude list in a
 * static field, then calls writeChangedDump. writeChangedDump builds a
 * ConfigDirectoryCompareFilesWalker, which opens base.zip. Walking the configuration tree, the
 * walker reads the exclude list to prune directories and collects changed files into its own list.
 * writeChangedDump then copies each collected file into a freshly created ZIP file system and
 * closes both file systems.
 */
package com.elnovio.tools.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.elnovio.modules.path.EnvironmentDetector;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Creates a new Zip file containing just the modified configuration
 * files (<code>.class</code> and <code>.pcfc</code> files are not considered).
 * <ul>
 * <li>The base is read from <code>modules/base.zip</code> below the application root directory.</li>
 * <li>The modified files are read from <code>modules/configuration</code> below the application root directory.</li>
 * <li>The target ZIP archive file must not exist yet.</li>
 * </ul>
 * <p>
 *
 * A file in the <code>zip</code> archive is defined as modified, if the file is not contained in the <code>baseZip</code> or the
 * file is contained in the base Zip but its content changed.
 *
 */
public class ChangedConfigZipTool
{
  /**
   * File name suffixes tested by isIgnoredType; a matching file is skipped even if it differs from
   * the base.
   */
  enum IgnoredFileTypes
  {
    CLASS( ".class" ),
    PCFC( ".pcfc" );

    private final String fileEnding;

    IgnoredFileTypes( String typeEndsWith )
    {
      this.fileEnding = typeEndsWith;
    }

    public String getFileEnding()
    {
      return fileEnding;
    }
  }

  static final Logger LOGGER = PLLoggerCategory.ADMIN_EX_IM;
  /**
   * Static, so it holds the list from the most recent writeConfigToArchive call; preVisitDirectory
   * resolves each entry against the configuration directory.
   */
  private static List<Path> _excludePaths;

  public static void writeConfigToArchive( String zipFile, Path appRootDir, List<Path> excludePaths ) throws IOException
  {
    _excludePaths = excludePaths;
    writeChangedDump( Paths.get( zipFile ), appRootDir );
  }

  public static void writeChangedDump( Path reportZipFile, Path appRootDir )
      throws IOException
  {
    // A null root falls back to the root folder detected from the environment.
    Path appRootDirectory = appRootDir == null ? new EnvironmentDetector().getApplicationRootFolder().toPath() : appRootDir;
    LOGGER.info( "Collecting changed configuration from " + appRootDirectory.toString() );

    // Checked before opening, because the ZIP provider with create=true opens an existing archive
    // instead of creating one, and changed files would be added to it.
    if( Files.exists(reportZipFile) )
    {
      throw new IllegalStateException( "Report ZIP file " + reportZipFile.toRealPath() + " already exists!" );
    }
    Path modulesConfigDir = appRootDirectory.resolve( "modules/configuration" );
    Path baseZipfile = appRootDirectory.resolve( "modules/base.zip" );
    // The constructor opens base.zip at once, so a missing or unreadable base fails with
    // IllegalStateException before any output is created.
    ConfigDirectoryCompareFilesWalker changedConfigDirWalker = new ConfigDirectoryCompareFilesWalker( reportZipFile, modulesConfigDir, baseZipfile );

    // Taking the base file system from the walker's path closes the one the constructor opened;
    // closing the output ZIP file system is what writes the archive to disk.
    try (FileSystem baseZipFilesystem = changedConfigDirWalker._baseZipBaseDir.getFileSystem();
         FileSystem zipFilesystem = makeZipFileSystem( reportZipFile ))
    {
      LOGGER.info( "Writing to new zip " + zipFilesystem.toString() );
      for( Path changedFile : changedConfigDirWalker.collectChangedFiles() )
      {
        // The entry mirrors the path relative to the configuration directory, e.g.
        // modules/configuration/a/b.xml becomes /a/b.xml in the archive.
        Path zipFile = zipFilesystem.getPath( "/" + modulesConfigDir.relativize( changedFile ).toString() );
        LOGGER.info( "Zipping changed file " + changedFile + " into zip " + zipFile );
        // Files.copy does not create parent directories; for a top-level file the parent is "/",
        // which already exists.
        if( !Files.exists( zipFile.getParent() ) )
        {
          Files.createDirectories( zipFile.getParent() );
        }
        Files.copy( changedFile, zipFile );
      }
    }
  }

  private static FileSystem makeZipFileSystem( Path reportZipFile ) throws IOException
  {
    // The "jar:" URI selects the ZIP file system provider, and create=true makes it create the
    // archive file.
    Map<String, String> filesystemEnvMap = new HashMap<>();
    filesystemEnvMap.put( "create", "true" );
    return FileSystems.newFileSystem( URI.create( "jar:" + reportZipFile.toUri() ), filesystemEnvMap, null );
  }

  /**
   * Walks the configuration directory, pruning excluded directories and recording each file absent
   * from the base or different from it; results accumulate in this instance's list.
   */
  protected final static class ConfigDirectoryCompareFilesWalker extends SimpleFileVisitor<Path>
  {
    private final Path _baseZipBaseDir;
    private final Path _modulesConfigDir;
    private final List<Path> changedFiles = new ArrayList<>();
    private final Path reportZipFile;

    public ConfigDirectoryCompareFilesWalker( Path reportZipFile, Path modulesConfigDir, Path baseZip )
    {
      try
      {
        // Opens base.zip as a file system; every comparison resolves against its top-level "base"
        // directory.
        _baseZipBaseDir = FileSystems.newFileSystem( baseZip, (ClassLoader) null ).getPath( "base" );
      }
      catch( Exception e )
      {
        throw new IllegalStateException( "Could not load base.zip file at '" + baseZip.toString() + "'", e );
      }
      _modulesConfigDir = modulesConfigDir;
      this.reportZipFile = reportZipFile;
    }

    public static boolean isDifferentFromBaseZip( Path file, BasicFileAttributes attrs, Path fileInBaseZip ) throws IOException
    {
      // Sizes are compared first so files of different length, e.g. 10 bytes against 12, count as
      // changed without reading either; only equal sizes lead to a byte comparison.
      if( attrs.size() != Files.getFileAttributeView( fileInBaseZip, BasicFileAttributeView.class ).readAttributes().size() )
      {
        return true;
      }

      return !asByteSource( fileInBaseZip ).contentEquals( asByteSource( file ) );
    }

    public static ByteSource asByteSource( Path path )
    {
      return new PathByteSource( path );
    }

    /**
     * Reads through Files.newInputStream, so it works for paths on the default file system and
     * inside the ZIP file system alike.
     */
    private static final class PathByteSource extends ByteSource
    {

      private final Path path;

      private PathByteSource( Path path )
      {
        this.path = Preconditions.checkNotNull( path );
      }

      @Override
      public InputStream openStream() throws IOException
      {
        return Files.newInputStream( path );
      }

      @Override
      public long size() throws IOException
      {
        if( !Files.isRegularFile( path ) )
        {
          throw new FileNotFoundException( path.toString() );
        }
        return 0;
      }

      @Override
      public byte[] read() throws IOException
      {
        // The stream is registered with Closer so it is closed in finally; rethrow keeps the
        // original exception as the one thrown.
        Closer closer = Closer.create();
        try
        {
          InputStream in = closer.register( openStream() );
          return readFile( in );
        }
        catch( Throwable e )
        {
          throw closer.rethrow( e );
        }
        finally
        {
          closer.close();
        }
      }

      @Override
      public String toString()
      {
        return "Path.asByteSource(" + path + ")";
      }
    }

    static byte[] readFile( InputStream in ) throws IOException
    {
      return ByteStreams.toByteArray( in );
    }

    public List<Path> collectChangedFiles() throws IOException
    {
      LOGGER.info( "Collecting changed files from " + _modulesConfigDir.toRealPath() + " comparing to base in " + _baseZipBaseDir.toRealPath() );
      // The walker calls back into this object: preVisitDirectory can skip a subtree and visitFile
      // records changed files.
      Files.walkFileTree( _modulesConfigDir, this );
      return changedFiles();
    }

    @Override
    public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
    {
      LOGGER.debug( "Checking if file {} has been changed", file );

      // Skips ignored suffixes and the report archive itself when it lies inside the configuration
      // tree.
      if( fileIsToBeIgnored( file ) )
      {
        LOGGER.info( "Given type is in the list of types to ignore. Skipping." );
        return FileVisitResult.CONTINUE;
      }

      Path fileInBaseZip = fileInBaseZip( file );
      // A file with no counterpart in the base counts as changed; the short-circuit keeps the null
      // from reaching the comparison.
      if( fileInBaseZip == null || isDifferentFromBaseZip( file, attrs, fileInBaseZip ) )
      {
        LOGGER.info( "Adding file {} to Zip archive, it has been changed.", file );
        addToResult( file );
      }
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs ) throws IOException
    {
      for( Path excludedPath : _excludePaths )
      {
        // E.g. "./build" resolves to modules/configuration/./build; isSameFile compares the actual
        // files, so the "./" does not stop a match, and the exists check avoids an exception for
        // exclude paths that are not there.
        Path path = _modulesConfigDir.resolve( excludedPath );
        if( Files.exists( path ) && Files.isSameFile( dir, path ) )
        {
          LOGGER.info( "Skipping path {} because it matches excluded path {}", dir, excludedPath );
          return FileVisitResult.SKIP_SUBTREE;
        }
      }
      return FileVisitResult.CONTINUE;
    }

    private boolean fileIsToBeIgnored( Path file )
    {
      boolean ignoreByType = isIgnoredType( file );
      // Skips the report archive if it is written inside the configuration directory. A relative
      // report path is resolved against the working directory, as it is when the archive is written.
      boolean ignoreItself = reportZipFile.toAbsolutePath().normalize().equals( file.toAbsolutePath().normalize() );
      return ignoreByType || ignoreItself;
    }

    public List<Path> changedFiles()
    {
      return Collections.unmodifiableList( changedFiles );
    }

    @VisibleForTesting
    static boolean isIgnoredType( Path file )
    {
      // Matches on the end of the full path string, so a/Foo.class is ignored through ".class".
      return Stream.of( IgnoredFileTypes.values() ).anyMatch( toIgnore -> file.toString().endsWith( toIgnore.getFileEnding() ) );
    }

    private void addToResult( Path file )
    {
      changedFiles.add( file );
    }

    private Path fileInBaseZip( Path file )
    {
      // Relativized and turned into a string because a path from the default file system cannot be
      // resolved directly against a path in the ZIP file system.
      Path res = _baseZipBaseDir.resolve( _modulesConfigDir.relativize( file ).toString() );
      // A missing entry, or a directory with that name, gives null, which visitFile treats as a
      // new file.
      if( Files.isRegularFile( res ) )
      {
        return res;
      }
      return null;
    }
  }
}
