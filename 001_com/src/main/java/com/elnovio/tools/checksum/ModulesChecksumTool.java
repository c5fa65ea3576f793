/*
 * Command-line tool that either writes or checks per-module checksum files. In cook mode it runs
 * the product's config formatter over each module directory not excluded by name, fingerprints
 * those directories in parallel and overwrites <module>-checksum.fp in the checksum directory.
 * Otherwise it fingerprints only modules that already have such a file, compares each against the
 * stored fingerprint, and fails if any differ. validateOptions fills the same fields the public
 * constructors set, so both entry paths share validateFields and the two run methods. Paths
 * matching the SCM regex are skipped while fingerprinting.
 */
package com.elnovio.tools.checksum;

import com.elnovio.commons.util.DirectoryFingerprint;
import com.elnovio.tools.format.ConfigFileFormatter;

import gw.pl.main.SimpleToolMain;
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

public class ModulesChecksumTool extends SimpleToolMain {
  private String _productCode;
  private TDirectory _modulesDir;
  private TDirectory _checksumDir;
  /**
   * Size of the worker pool for fingerprinting; the command-line path fixes it at 2.
   */
  private int _numThreads;
  /**
   * May be null, in which case both SCM filters accept every path.
   */
  private String _scmRegex;
  /**
   * Top-level module names; consulted only by ExcludingDirectoryFilter, which export uses.
   */
  private List<String> _dirsToExclude;

  private final static Option PRODUCT_CODE;
  private final static Option MODULES_DIR;
  private final static Option CHECKSUM_DIR;
  private final static Option SCM_REGEX;
  private final static Option COOK;
  private final static Option EXCLUDE_DIRS;

  static {
    // OptionBuilder keeps pending settings in static state, so each option's calls must come right
    // before its own create call. The three isRequired options make parsing fail when absent.
    OptionBuilder.withDescription("the product code");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    PRODUCT_CODE = OptionBuilder.create("productCode");

    OptionBuilder.withDescription("the modules directory to checksum");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    MODULES_DIR = OptionBuilder.create("modulesDir");

    OptionBuilder.withDescription("the directory storing the checksum files to read or write");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    CHECKSUM_DIR = OptionBuilder.create("checksumDir");

    OptionBuilder.withDescription("regex pattern for possible source control metadata to be ignored");
    OptionBuilder.hasArg();
    SCM_REGEX = OptionBuilder.create("scmRegex");

    // Takes no argument; its presence alone makes doExecute export instead of verify.
    COOK = OptionBuilder.create("cook");

    // Takes one comma-separated value, which validateOptions splits into module names.
    OptionBuilder.hasArg();
    EXCLUDE_DIRS = OptionBuilder.create("excludeDirs");
  }

  public ModulesChecksumTool(String productCode, TDirectory modulesDir, TDirectory checksumDir, int numThreads, String scmRegex) {
    // Defaults to excluding no modules.
    this(productCode, modulesDir, checksumDir, numThreads, scmRegex, Collections.<String>emptyList());
  }

  public ModulesChecksumTool(String productCode, TDirectory modulesDir, TDirectory checksumDir, int numThreads, String scmRegex,
                             List<String> dirsToExclude) {
    _productCode = productCode;
    _modulesDir = modulesDir;
    _checksumDir = checksumDir;
    _numThreads = numThreads;
    _scmRegex = scmRegex;
    _dirsToExclude = dirsToExclude;

    // Runs after every field is set; all problems are joined into one message and thrown, so
    // construction fails instead of yielding a tool pointing at missing directories.
    String validationErrors = validateFields();
    if (validationErrors.length() > 0)
      throw new IllegalArgumentException(validationErrors);
  }

  private String validateFields() {
    String validationErrors = "";

    if (!_modulesDir.exists())
      validationErrors += MODULES_DIR.getOpt() + " must be an existing directory\n";

    // Only the checksum directory's parent must exist; the checksum directory itself may still be
    // absent.
    if (!_checksumDir.parent().exists())
      validationErrors += CHECKSUM_DIR.getOpt() + " must be an existing directory\n";

    return validationErrors;
  }


  public void verifyModuleChecksums() throws Exception {
    boolean verificationFailed = false;

    ScmExcludingFileFilter scmExcludingFileFilter = new ScmExcludingFileFilter(_scmRegex);
    ScmExcludingDirectoryFilter scmExcludingDirFilter = new ScmExcludingDirectoryFilter(_scmRegex);

    // only list directories for which we have checksum files
    TDirectory modulesDirs[] = _modulesDir.listDirs(new DirsWithChecksumFilter(scmExcludingDirFilter));

    // generate checksums for all modules
    List<DirectoryFingerprint> checksums = new ParallelChecksumGenerator(modulesDirs, _numThreads, scmExcludingFileFilter,
            scmExcludingDirFilter).run();

    // verify all module checksums
    System.out.println("Verifying calculated checksum values against shipped checksum values...");
    // Each fingerprint is matched to its stored file by directory name, e.g. module "core" reads
    // core-checksum.fp. Every module is checked and reported before a single failure is thrown at
    // the end.
    for (DirectoryFingerprint checksum : checksums) {
      TFile moduleChecksumFile = _checksumDir.file(checksum.getDirectory().name() + "-checksum.fp");
      List<String> verificationFailures = verify(moduleChecksumFile, checksum);
      if (!verificationFailures.isEmpty()) {
        System.out.println("[" + checksum.getDirectory().name() + "] : Module has checksum failures:");
        verificationFailed = true;
      }
      for (String failure : verificationFailures) {
        System.out.println("failure = " + failure);
      }
    }
    if (verificationFailed)
      throw new Exception("Modules checksum failed");
  }

  public void exportModuleChecksums() throws Exception {
    // The formatter is picked by product code and runs before fingerprinting, so the exported
    // checksums reflect the formatted files.
    ConfigFileFormatter formatter = ConfigFileFormatter.getInstance(_productCode);

    // avoid formatting directories that are ignored:
    TDirectory[] modulesDirs = _modulesDir.listDirs(new ExcludingDirectoryFilter());

    for (TDirectory moduleDir : modulesDirs) {
      System.out.println("Formatting module [" + moduleDir.name() +
          "] with " + formatter.getClass().getSimpleName() + "...");
      formatter.execute(moduleDir);
    }

    // The same SCM filters as verification are used here. excludeDirs only drops top-level
    // module names.
    List<DirectoryFingerprint> checksums = new ParallelChecksumGenerator(modulesDirs, _numThreads,
        new ScmExcludingFileFilter(_scmRegex), new ScmExcludingDirectoryFilter(_scmRegex)).run();
    System.out.println("Writing calculated checksum values...");
    for (DirectoryFingerprint checksum : checksums) {
      // OVERWRITE replaces any file already written for this module.
      TFile moduleChecksumFile = _checksumDir.file(checksum.getDirectory().name() + "-checksum.fp");
      export(moduleChecksumFile, checksum);
    }
  }

  private void export(TFile moduleChecksumFile, DirectoryFingerprint dfp)
      throws Exception {
    OutputStream out = moduleChecksumFile.io().outputStream(OutputMode.OVERWRITE);
    Writer writer = StreamUtil.getOutputStreamWriter(out);
    try {
      dfp.export(writer);
    } finally {
      // Only the writer is closed, and in finally, so a failing export still releases it.
      StreamUtil.close(writer);
    }
  }

  /**
   * Parses the stored fingerprint and asks it to list its differences from the computed one; an
   * empty list means the module matches. A read or parse error propagates and stops the whole
   * verification.
   */
  private List<String> verify(TFile moduleChecksumFile, DirectoryFingerprint computed) throws Exception {
    InputStream in = moduleChecksumFile.io().inputStream();
    Reader reader = StreamUtil.getInputStreamReader(in);
    try {
      DirectoryFingerprint expected = new DirectoryFingerprint(reader);
      return expected.verifyAgainst(computed);
    } finally {
      StreamUtil.close(reader);
    }
  }

  /**
   * Used only by main; the fields are filled in later by validateOptions.
   */
  private ModulesChecksumTool() {
  }

  protected String getName() {
    return "Directory checksum generator";
  }

  protected void doExecute(CommandLine cmdLine) throws Exception {
    if (cmdLine.hasOption(COOK.getOpt())) {
      exportModuleChecksums();
    } else {
      verifyModuleChecksums();
    }
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(PRODUCT_CODE);
    options.addOption(MODULES_DIR);
    options.addOption(CHECKSUM_DIR);
    options.addOption(SCM_REGEX);
    options.addOption(COOK);
    options.addOption(EXCLUDE_DIRS);
  }

  @Override
  protected boolean validateOptions(CommandLine cmdLine) {
    // Parsed values are written into this instance before validateFields runs, so a missing
    // directory is printed to stderr and reported as false rather than thrown.
    _modulesDir = TFileFactory.physicalDir(cmdLine.getOptionValue(MODULES_DIR.getOpt()));
    _checksumDir = TFileFactory.physicalDir(cmdLine.getOptionValue(CHECKSUM_DIR.getOpt()));

    _productCode = cmdLine.getOptionValue(PRODUCT_CODE.getOpt());
    _scmRegex = cmdLine.getOptionValue(SCM_REGEX.getOpt());
    if (cmdLine.hasOption(EXCLUDE_DIRS.getOpt()))
      _dirsToExclude = Arrays.asList(cmdLine.getOptionValue(EXCLUDE_DIRS.getOpt()).split(","));
    else
      _dirsToExclude = Collections.emptyList();
    // No option sets the thread count.
    _numThreads = 2;

    String validationErrors = validateFields();
    if (validationErrors.length() > 0) {
      System.err.println(validationErrors);
      return false;
    }
    return true;
  }

  public static void main(String[] args) throws Exception {
    long startTime = System.currentTimeMillis();
    StatusCode statusCode = new ModulesChecksumTool().execute(args);

    // The exit status is 0 only for StatusCode.OK, and the timing is printed only then.
    if (statusCode == StatusCode.OK) {
      System.out.println("Checksum execution time: " + (System.currentTimeMillis() - startTime) + " millis");
      System.exit(0);
    } else {
      System.exit(1);
    }
  }

  /**
   * String.matches needs the whole path string to match, so a bare pattern such as \.svn only
   * matches a path that is exactly that text; wrap it, as in .*\.svn.*, to match anywhere in the
   * path.
   */
  static class ScmExcludingFileFilter implements TFileFilter {
    private final String _scmRegex;

    ScmExcludingFileFilter(String scmRegex) {
      _scmRegex = scmRegex;
    }

    public boolean accept(TFile file) {
      return _scmRegex == null || !file.toPath().toPathString().matches(_scmRegex);
    }
  }

  /**
   * The same whole-path test for directories, used both when listing modules to verify and inside
   * fingerprinting.
   */
  static class ScmExcludingDirectoryFilter implements TDirectoryFilter {
    private final String _scmRegex;

    ScmExcludingDirectoryFilter(String scmRegex) {
      _scmRegex = scmRegex;
    }

    public boolean accept(TDirectory file) {
      return _scmRegex == null || !file.toPath().toPathString().matches(_scmRegex);
    }
  }

  /**
   * An inner class because it reads the tool's _checksumDir. A module qualifies only if the parent
   * filter, when non-null, accepts it and <name>-checksum.fp exists.
   */
  class DirsWithChecksumFilter implements TDirectoryFilter {
    private final TDirectoryFilter _parentFilter;

    DirsWithChecksumFilter(TDirectoryFilter parentFilter) {
      _parentFilter = parentFilter;
    }

    public boolean accept(TDirectory dir) {
      return (_parentFilter == null || _parentFilter.accept(dir))
              && _checksumDir.file(dir.name() + "-checksum.fp").exists();
    }
  }

  /**
   * Compares only the directory's own name, so it can exclude top-level modules but not nested
   * directories.
   */
  class ExcludingDirectoryFilter implements TDirectoryFilter {
    public boolean accept(TDirectory dir) {
      return !_dirsToExclude.contains(dir.name());
    }
  }
}
