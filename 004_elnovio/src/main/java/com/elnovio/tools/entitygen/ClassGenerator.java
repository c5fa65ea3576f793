package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Responsible for generating Java source files.
 */
public interface ClassGenerator {
  /**
   * Returns the dev home directory.
   */
  public String getDevHome();
  
  /**
   * Generates a class and checks it in.
   * @param baseName The unqualified name of the generated class.
   * @param suffix The suffix to append to the baseName before the .java extension is added (e.g. "Stub").
   * @param srcDir The source directory to place the generated class in (e.g. "src").
   * @param fullPackage  The fully-qualified package of the class.
   * @param templateName The name of the template file in the com.elnovio.tools.entitygen.templates package.
   * @param overwrite True to overwrite an existing file; false to do nothing if the file already exists.
   * @param symbols A collection of symbol definitions used to generate the output.
   */
  public void generateClass( final String baseName, final String suffix,
                             final String srcDir, final String fullPackage, final String templateName,
                             final boolean overwrite, Iterable<? extends SymbolDef> symbols );

  /**
   * Generates the version list class for the given class data and checks it in.
   */
  public void generateVersionList( final List sourceFile, final boolean ignoreDepCheck, String baseName, String suffix, String srcDir, String fullPackage, boolean overwrite, EntityGenClassData classData );

  /**
   * Returns true if any files were modified by this class generator. This is not the same as if
   * any files were generated.
   */
  public boolean didAnyFilesChange();
  
  /**
   * Performs a p4 add and edit necessary to have a checked-in file reflect a temporary file.
   *
   * @param srcFile The file to modify/create in or near the filesystem.
   * @param tempFile The source of the contents for the source file.
   * @param overwrite True to overwrite an existing file; false to do nothing if the file already exists.
   */
  public void checkInSourceFile( File srcFile, FileBuffer tempFile, boolean overwrite ) throws IOException;
  
  /**
   * Performs a p4 delete necessary to remove a checked-in file.
   */
  public void removeSourceFile( File srcFile ) throws IOException;
}
