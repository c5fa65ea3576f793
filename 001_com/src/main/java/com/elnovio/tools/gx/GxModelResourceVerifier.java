/*
 * Validates every .gx model file found under each module's src, gsrc or gtest directory and
 * reports which models have errors. getGxModels walks each module root, skipping generated, res
 * and build directories, and derives a dotted model name from each file's path. verifyModels
 * passes each file to one shared GxModelValidator and logs all errors and warnings. It returns the
 * sorted, distinct names parsed from error messages, minus any listed in the known-breaks resource
 * file. Files outside a recognised top-level source directory are logged and not validated.
 */
package com.elnovio.tools.gx;

import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.pl.util.RecursiveFilteringDirectory;
import gw.testharness.v3.PLTestClassUtil;
import gw.util.Pair;
import gw.util.gx.GxModelMetaData;
import gw.util.gx.GxModelValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class GxModelResourceVerifier
{


  private final Logger _logger;

  /**
   * These sets are passed to RecursiveFilteringDirectory as the file extensions to collect and the
   * directory names to leave out.
   */
  private static final Set<String> FILE_EXTENSIONS = new HashSet<>( Collections.singletonList( ".gx" ) );

  private static final Set<String> EXCLUDED_DIRECTORIES = new HashSet<>( Arrays.asList( "generated", "res", "build" ) );

  // Valid top-level source directories that can contain Gx Model source files (e.g. src, gsrc, gtest)
  private static final Set<String> TOP_LEVEL_SOURCE_DIRECTORIES = new HashSet<>( Arrays.asList( "src", "gsrc", "gtest" ) );

  public GxModelResourceVerifier( Logger logger )
  {
    _logger = logger;
  }

  /**
   * Turn the fully-qualified model name like 'gw.model.MyModel' into 'gw/model/MyModel.gx'
   */
  private String relativeFileName (String entityFQN) {
      return entityFQN.replace('.', '/') + ".gx";
  }

  // Iterate over all the files and test to ensure the resources are available and fully formatted
  public List<String> verifyModels(boolean excludeKnownBreaks) {
    _logger.info("\n================================================================================\n");
    _logger.info("GxModelValidator is verifying Gx Models...\n");

    List<Pair<String, IFile>> models = getGxModels();

    // One validator collects errors and warnings across all models, so its results are read only
    // after the loop.
    GxModelValidator validator = new GxModelValidator();

    for(Pair<String, IFile> model: models) {
      String modelName = model.getFirst();
      IFile modelFile = model.getSecond();
      try {
        try (InputStream is = modelFile.openInputStream()) {
          GxModelMetaData modelMetaData = new GxModelMetaData(relativeFileName(modelName), modelName);
          validator.validateModel(modelMetaData, is);
        }
      } catch (IOException ex) {
        // A model whose stream cannot be read is logged, and the loop moves on to the next model.
        _logger.error(String.format("%s: Unable to parse input stream", ex));
      }
    }

    List<String> errors = validator.getErrors();
    List<String> warnings = validator.getWarnings();

    // Known breaks are read only when requested. If no known-breaks file is configured, the set is
    // empty and nothing is filtered out.
    List<String> knownBreaksList = excludeKnownBreaks ? getKnownBreaks() : null;
    Set<String> knownBreaks = knownBreaksList != null ? new HashSet<>(knownBreaksList) : Collections.EMPTY_SET;
    // Captures the text inside a leading pair of parentheses: a message such as
    // '(gw/model/MyModel.gx) bad tag' yields 'gw/model/MyModel.gx'. Messages with no such prefix
    // map to null and are dropped.
    Pattern patternMatcher = Pattern.compile("[(]([^)]*)[)].*");
    List<String> rtn = errors.stream()
            .map(msg -> {
                // Every error is logged here, including those that are later removed as known
                // breaks.
                _logger.error(msg + "\n");
                Matcher match = patternMatcher.matcher(msg);
                return match.matches() ? match.group(1) : null;
            })
            .filter(msg -> msg != null && !knownBreaks.contains(msg))
            .distinct()
            .sorted()
            .collect(Collectors.toList());

    for(String warning: warnings) {
      _logger.warn(warning + "\n");
    }

    _logger.info("...done verifying " + models.size() + " GX models");
    _logger.info("\n================================================================================\n");
    return rtn;
  }

  private List<Pair<String, IFile>> getGxModels() {
    List<Pair<String, IFile>> models = new ArrayList<>();
    List<String> moduleNames = PLTestClassUtil.getAllModuleNames();
    for (String moduleName : moduleNames) {
      IDirectory moduleRootDirectory = PLTestClassUtil.getModuleRoot( moduleName );
      // Names are derived only from the path below each module's own root, so two modules can
      // yield the same model name.
      final RecursiveFilteringDirectory moduleRootRecursiveDirectory = new RecursiveFilteringDirectory( moduleRootDirectory, FILE_EXTENSIONS, EXCLUDED_DIRECTORIES );

      for ( IFile file : moduleRootRecursiveDirectory.listFiles() )
      {
        try
        {
          String modelName = createModelName( moduleRootDirectory, file );
          models.add(new Pair(modelName, file));
        }
        catch( DirectoryStructureException e )
        {
          _logger.error( String.format( "%s is not in a valid top-level source directory for Gx Model files", (file.toString()) ) );
        }
      }
    }
    return models;
  }

  // Create the full qualified name of the Gx model (e.g. com.company.MyModel)

  private String createModelName( IDirectory rootDirectory, IFile file ) throws DirectoryStructureException
  {
    StringBuilder modelName = new StringBuilder();
    // This stack holds the package structure directory names
    Stack<String> directoryStructure = new Stack<>();

    // The stack is filled from the file upward, so pops return the path from the top down.
    // Example: root/src/gw/model/MyModel.gx pushes MyModel, model, gw and src. src is popped and
    // checked, then gw, model and MyModel build 'gw.model.MyModel'.
    directoryStructure.push( file.getBaseName() );

    IDirectory directory = file.getParent();

    // A null parent ends the walk when the file does not lie under rootDirectory.
    while( directory != null && !directory.equals( rootDirectory))
    {
      directoryStructure.push( directory.getName() );

      directory = directory.getParent();
    }

    // The directory just below the module root must be a source root. A file sitting directly in
    // the root pops its own base name here and normally fails the check.
    String topLevelDirectoryName = directoryStructure.pop();

    if (!TOP_LEVEL_SOURCE_DIRECTORIES.contains( topLevelDirectoryName ))
    {
      throw new DirectoryStructureException( topLevelDirectoryName + " is  not a valid top-level directory" );
    }

    while( !directoryStructure.isEmpty() )
    {
      modelName.append( directoryStructure.pop() );
      modelName.append( "." );
    }

    // Removes the trailing '.' left by the loop.
    modelName.deleteCharAt(modelName.length() - 1);

    return modelName.toString();
  }

  public List<String> getKnownBreaks() {
    List<String> filesWithKnownBreaks = new ArrayList<>();
    // Returns null when no known-breaks file is configured, which verifyModels treats as an empty
    // set. A read failure returns whatever lines were gathered before it occurred.
    File knownBreaksFile = PLConfigResourceKeys.VERIFY_RESOURCES_KNOWN_GX_BREAKS.getFile();
    if(knownBreaksFile == null) return null;
    String knownBreaksFilePath = knownBreaksFile.getAbsolutePath();
    Path path = Paths.get(knownBreaksFilePath);
    try(Stream<String> lines = Files.lines(path)) {
      // Each line is trimmed, and blank lines and lines starting with '#' are skipped. The
      // remaining lines must exactly equal the names parsed from error messages to suppress them.
      lines.map(String::trim)
              .filter(s -> !s.startsWith("#"))
              .filter(s -> s.length() > 0)
              .forEach(filesWithKnownBreaks::add);
    } catch(IOException ex) {
      //no-op
    }
    return filesWithKnownBreaks;
  }

  /**
   * Signals a .gx file whose first directory under the module root is not a recognised source
   * root; getGxModels catches it and logs the file.
   */
  private class DirectoryStructureException extends Exception
  {
    DirectoryStructureException( String message)
    {
      super( message );
    }
  }


}
