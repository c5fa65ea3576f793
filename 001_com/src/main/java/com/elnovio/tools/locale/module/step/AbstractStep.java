/*
 * Base for installer steps: each subclass supplies a name, the list of changes it plans and an
 * execute that returns a Result, while StepRunner stamps the step type before running it. It also
 * offers a helper that unpacks a zip archive into a directory and rejects any entry whose resolved
 * path would fall outside that directory.
 */
package com.elnovio.tools.locale.module.step;

import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.change.StepType;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public abstract class AbstractStep {
  protected StepType _stepType;
  protected Result _result = new Result();

  /**
   * @return String containing a name for the step
   */
  public abstract String getName();

  /**
   * @return List<ChangeStep> list of changes that will be made during execution
   */
  public abstract List<ChangeStep> generateChangeList();

  /**
   * @return Result object detailing the success of the execution
   */
  public abstract Result execute();

  /**
   * @return The type of the step
   */
  public StepType getStepType() {
    return _stepType;
  }

  /**
   * Sets the Step Type of the current step
   *
   * @param stepType
   */
  public void setStepType(StepType stepType){
    _stepType = stepType;
  }

  protected void extractFolder(IFile zipFile, IDirectory destDir)
      throws ZipException, IOException {
    try (InputStream in = zipFile.openInputStream();
    ZipInputStream zip = new ZipInputStream(in)) {
      ZipEntry entry;
      int BUFFER = 2048;
      // Only destDir itself is created here; deeper folders come from the per-entry mkdirs below.
      destDir.toJavaFile().mkdir();
      while ((entry = zip.getNextEntry()) != null) {
        String currentEntry = entry.getName();
        File destFile = new File(destDir.toJavaFile(), currentEntry);
        // Blocks entries such as "../x" whose canonical path leaves destDir; extraction stops with
        // a ZipException at the first such entry, and files written before it stay on disk.
        if (!isWithinDirectory(destDir.toJavaFile(), destFile)) {
          throw new ZipException("Entry is outside of the target directory: " + currentEntry);
        }
        File destinationParent = destFile.getParentFile();
        // For a directory entry only its parent is created, so an empty directory in the archive
        // produces no folder unless a later file lands inside it.
        destinationParent.mkdirs();

        if (!entry.isDirectory()) {
          int currentByte;
          byte data[] = new byte[BUFFER];

          try (FileOutputStream fos = new FileOutputStream(destFile);
               BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER)) {
            // Copies in 2048-byte chunks; read returns -1 at the end of the current entry, not of
            // the whole archive.
            while ((currentByte = zip.read(data, 0, BUFFER)) != -1) {
              dest.write(data, 0, currentByte);
            }
            zip.closeEntry();
          }
        }
      }
    }
  }

  /**
   * Canonical paths are compared so that ".." segments and symbolic links are resolved before the
   * prefix test.
   */
  private static boolean isWithinDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The trailing separator stops a sibling from passing: with prefix "/data/out/",
    // "/data/out/a.txt" matches but "/data/out2/a.txt" does not.
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    // The directory itself counts as inside, which is what an entry like "./" resolves to.
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }
}
