package com.elnovio.tools.checksum;

import com.elnovio.commons.util.DirectoryFingerprint;
import com.elnovio.main.SimpleToolMain;
import com.elnovio.tools.format.ConfigFileFormatter;

import gw.util.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.io.OutputMode;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Checks or rewrites per-module checksum files. Each module directory "m" under the modules dir
 * maps to the file "m-checksum.fp" in the checksum dir. The -cook option selects export; otherwise
 * the tool verifies.
 */
public class ModulesChecksumTool extends SimpleToolMain {
  private String _productCode;
  private TDirectory _modulesDir;
  private TDirectory _checksumDir;
  private int _numThreads;
  private String _scmRegex;
  private List<String> _dirsToExclude;

  private final static Option PRODUCT_CODE;
  private final static Option MODULES_DIR;
  private final static Option CHECKSUM_DIR;
  private final static Option SCM_REGEX;
  private final static Option COOK;
  private final static Option EXCLUDE_DIRS;

  /**
   * Convenience constructor for use by other Java classes
   * @param productCode        The product code that we are calculating checksums for
   * @param modulesDir         The modules dir containing modules to calculate checksums for
   * @param checksumDir        The directory containing pre-existing checksum values. If the -cook option is given on
   *                           the command line, these files will be overwritten. Otherwise, these checksums will be
   *                           used for verification purposes
   * @param numThreads    The number of threads we should use to parallel calculate checksums
   * @param scmRegex      Files and directories whose path matches this regex string will be ignored for checksum
   *                      verification
   */
  public ModulesChecksumTool( String productCode, TDirectory modulesDir, TDirectory checksumDir,
                                int numThreads, String scmRegex ) {
    this( productCode, modulesDir, checksumDir, numThreads, scmRegex, Collections.<String>emptyList() );
  }

  /**
   * Convenience constructor for use by other Java classes
   * @param productCode        The product code that we are calculating checksums for
   * @param modulesDir         The modules dir containing modules to calculate checksums for
   * @param checksumDir        The directory containing pre-existing checksum values. If the -cook option is given on
   *                           the command line, these files will be overwritten. Otherwise, these checksums will be
   *                           used for verification purposes
   * @param numThreads    The number of threads we should use to parallel calculate checksums
   * @param scmRegex      Files and directories whose path matches this regex string will be ignored for checksum
   *                      verification
   * @param dirsToExclude List of module directory names that should be excluded when exporting checksums.
   */
  public ModulesChecksumTool( String productCode, TDirectory modulesDir, TDirectory checksumDir, int numThreads,
                              String scmRegex, List<String> dirsToExclude ) {
    _productCode = productCode;
    _modulesDir = modulesDir;
    _checksumDir = checksumDir;
    _numThreads = numThreads;
    _scmRegex = scmRegex;
    _dirsToExclude = dirsToExclude;

    String validationErrors = validateFields();
    if( validationErrors.length() > 0 ) {
      throw new IllegalArgumentException( validationErrors );
    }
  }

  /**
   * Collects every problem as newline-separated text so that all of them are reported at once.
   * Only the parent of the checksum dir has to exist, so the checksum dir itself may not exist
   * yet.
   */
  private String validateFields() {
    String validationErrors = "";
    if( !_modulesDir.exists() ) {
      validationErrors += MODULES_DIR.getOpt() + " must be an existing directory\n";
    }
    if( !_checksumDir.parent().exists() ) {
      validationErrors += CHECKSUM_DIR.getOpt() + " must be an existing directory\n";
    }
    return validationErrors;
  }

  /**
   * Only modules that pass the SCM filter and already have a checksum file are checked. Modules
   * without one are skipped silently. Every failure is printed before the single exception is
   * thrown, so one run lists all failing modules.
   */
  public void verifyModuleChecksums() throws Exception {
    boolean verificationFailed = false;

    TFileFilter fileFilter = new ScmExcludingFileFilter( _scmRegex );
    TDirectoryFilter dirFilter = new ScmExcludingDirectoryFilter( _scmRegex );
    TDirectoryFilter dirsWithChecksumsFilter = new DirsWithChecksumFilter( dirFilter );
    // This filter also decides which modules are checked at all, so a missing checksum file never
    // counts as a failure.
    TDirectory[] moduleDirs = _modulesDir.listDirs( dirsWithChecksumsFilter );
    List<DirectoryFingerprint> checksums = new ParallelChecksumGenerator( moduleDirs, _numThreads, fileFilter, dirFilter ).run();
    System.out.println( "Verifying calculated checksum values against shipped checksum values..." );
    for( DirectoryFingerprint checksum : checksums ) {
      TFile moduleChecksumFile = _checksumDir.file( checksum.getDirectory().name() + "-checksum.fp" );
      List<String> verificationFailures = verify( moduleChecksumFile, checksum );
      if( !verificationFailures.isEmpty() ) {
        System.out.println( "[" + checksum.getDirectory().name() + "] : Module has checksum failures:" );
        verificationFailed = true;
      }
      for( String failure : verificationFailures ) {
        System.out.println( "failure = " + failure );
      }
    }
    if (verificationFailed) {
      throw new Exception("Modules checksum failed");
    }
  }

  /**
   * Formatting runs before the checksums are computed, so the written values describe the
   * formatted files. Checksums taken before formatting would not match what verification later
   * sees.
   */
  public void exportModuleChecksums() throws Exception {
    ConfigFileFormatter formatter = ConfigFileFormatter.getInstance( _productCode );
    TDirectory[] moduleDirs = _modulesDir.listDirs( new ExcludingDirectoryFilter() );
    for( TDirectory moduleDir : moduleDirs ) {
      System.out.println( "Formatting module [" + moduleDir.name() + "] with " + formatter.getClass().getSimpleName() + "..." );
      formatter.execute( moduleDir );
    }
    List<DirectoryFingerprint> checksums = new ParallelChecksumGenerator( moduleDirs, _numThreads,
            new ScmExcludingFileFilter( _scmRegex ), new ScmExcludingDirectoryFilter( _scmRegex ) ).run();
    System.out.println( "Writing calculated checksum values..." );
    for( DirectoryFingerprint checksum : checksums ) {
      TFile moduleChecksumFile = _checksumDir.file( checksum.getDirectory().name() + "-checksum.fp" );
      export( moduleChecksumFile, checksum );
    }
  }

  /**
   * Overwrites any existing checksum file for the module.
   */
  private void export( TFile moduleChecksumFile, DirectoryFingerprint dfp ) throws Exception {
    OutputStream out = moduleChecksumFile.io().outputStream( OutputMode.OVERWRITE );
    Writer writer = StreamUtil.getOutputStreamWriter( out );
    try {
      dfp.export( writer );
    } finally {
      StreamUtil.close( writer );
    }
  }

  private List<String> verify( TFile moduleChecksumFile, DirectoryFingerprint computed ) throws Exception {
    InputStream in = moduleChecksumFile.io().inputStream();
    Reader reader = StreamUtil.getInputStreamReader(in);
    try {
      DirectoryFingerprint expected = new DirectoryFingerprint(reader);
      return expected.verifyAgainst(computed);
    } finally {
      StreamUtil.close( reader );
    }
  }

  /**
   * Used only by main. In that case the fields are filled in by validateOptions rather than by a
   * constructor.
   */
  private ModulesChecksumTool() {}

  @Override
  protected String getName() {
    return "Directory checksum generator";
  }

  @Override
  protected void doExecute( CommandLine cmdLine ) throws Exception {
    if( cmdLine.hasOption( COOK.getOpt() ) ) {
      exportModuleChecksums();
    }
    else {
      verifyModuleChecksums();
    }

  }

  @Override
  protected void addOptions( Options options ) {
    super.addOptions( options);
    options.addOption( PRODUCT_CODE );
    options.addOption( MODULES_DIR );
    options.addOption( CHECKSUM_DIR );
    options.addOption( SCM_REGEX );
    options.addOption( COOK );
    options.addOption( EXCLUDE_DIRS );
  }

  @Override
  protected boolean validateOptions( CommandLine cmdLine ) {
    // Option values are copied into the same fields that the public constructors set, so the
    // export and verify paths work the same either way.
    _modulesDir = TFileFactory.physicalDir( cmdLine.getOptionValue( MODULES_DIR.getOpt() ) );
    _checksumDir = TFileFactory.physicalDir( cmdLine.getOptionValue( CHECKSUM_DIR.getOpt() ) );
    _productCode = cmdLine.getOptionValue( PRODUCT_CODE.getOpt() );
    _scmRegex = cmdLine.getOptionValue( SCM_REGEX.getOpt() );
    if( cmdLine.hasOption( EXCLUDE_DIRS.getOpt() ) ) {
      // Splits on commas only, with no trimming. For example, "a, b" yields "a" and " b", and " b"
      // matches no directory name. The resulting list has a fixed size.
      _dirsToExclude = Arrays.asList( cmdLine.getOptionValue( EXCLUDE_DIRS.getOpt() ).split( "," ) );
    }
    else {
      _dirsToExclude = Collections.emptyList();
    }
    //always hard-code to 2 threads
    _numThreads = 2;

    String validationErrors = validateFields();
    if( validationErrors.length() > 0 ) {
      System.err.println(  validationErrors );
      return false;
    }
    return true;
  }

  static {
    OptionBuilder.withDescription( "the product code" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    PRODUCT_CODE = OptionBuilder.create( "productCode" );


    OptionBuilder.withDescription( "the modules directory to checksum" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    MODULES_DIR = OptionBuilder.create( "modulesDir" );


    OptionBuilder.withDescription( "the directory storing the checksum files to read or write" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    CHECKSUM_DIR = OptionBuilder.create( "checksumDir" );

    OptionBuilder.withDescription( "regex pattern for possible source control metadata to be ignored" );
    OptionBuilder.hasArg();
    SCM_REGEX = OptionBuilder.create( "scmRegex" );

    // A flag with no argument. Its presence alone switches the tool to export mode.
    COOK = OptionBuilder.create( "cook" );

    OptionBuilder.hasArg();
    EXCLUDE_DIRS = OptionBuilder.create( "excludeDirs" );
  }

  /**
   * Exits with 0 only when execute reports OK and with 1 otherwise. Elapsed time is printed only
   * on success.
   */
  public static void main(String[] args) throws Exception {
    long startTime = System.currentTimeMillis();
    StatusCode statusCode = new ModulesChecksumTool().execute( args );
    if( statusCode == StatusCode.OK ) {
      System.out.println( "Checksum execution time: " + (System.currentTimeMillis() - startTime) + " millis" );
      System.exit( 0 );
    }
    else {
      System.exit( 1 );
    }
  }

  static class ScmExcludingFileFilter implements TFileFilter {
    private final String _scmRegex;

    ScmExcludingFileFilter( String scmRegex ) {
      _scmRegex = scmRegex;
    }

    /**
     * String.matches must match the whole path string, not a part of it. A null regex accepts
     * every file.
     */
    public boolean accept( TFile file ) {
      return _scmRegex == null || !file.toPath().toPathString().matches( _scmRegex );
    }
  }

  static class ScmExcludingDirectoryFilter implements TDirectoryFilter {
    private final String _scmRegex;

    ScmExcludingDirectoryFilter( String scmRegex ) {
      _scmRegex = scmRegex;
    }

    public boolean accept( TDirectory file ) {
      return _scmRegex == null || !file.toPath().toPathString().matches( _scmRegex );
    }
  }


  /** Filter used to ensure that a directory will only be included in calculating and verifying checksum values if
   * we have a corresponding checksum file in the checksum dir.
   */
  class DirsWithChecksumFilter implements TDirectoryFilter{
    private final TDirectoryFilter _parentFilter;

    DirsWithChecksumFilter( TDirectoryFilter parentFilter ) {
      _parentFilter = parentFilter;
    }

    @Override
    public boolean accept( TDirectory dir ) {
      return (_parentFilter == null || _parentFilter.accept( dir )) &&
              _checksumDir.file( dir.name() + "-checksum.fp" ).exists();
    }
  }

  /** Filter used to exclude certain directories from the execution of the tool.
   */
  class ExcludingDirectoryFilter implements TDirectoryFilter {
    public boolean accept( TDirectory dir ) {
      return !_dirsToExclude.contains( dir.name() );
    }
  }

}
