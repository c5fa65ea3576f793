// Stands in for the platform's Perforce helper. A file of a synced Perforce workspace is read-only
// until it is opened, so a read-only file is opened with the version-control client's own command
// (`p4 edit`, `p4 delete`, run through the command given, `p4` by default); a writable file is
// not under Perforce or already open and is written as it is.
package com.elnovio.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PerforceUtil {
  private final String _p4Command;

  public PerforceUtil() {
    this("p4");
  }

  public PerforceUtil(String p4Command) {
    _p4Command = p4Command;
  }

  /** Writes the buffer to the file if their content differs, opening the file for edit first. */
  public void p4OpenForEditIfChanged(FileBuffer buffer, File file) throws IOException {
    if (buffer.differsFrom(file)) {
      addOrEdit(file);
      buffer.copyTo(file);
    }
  }

  /** Makes the file writable before it is written: a read-only file is opened for edit. */
  public void addOrEdit(File file) throws IOException {
    if (isReadOnly(file)) {
      run("edit", file);
    }
  }

  /** Opens a read-only file for delete; the caller deletes the file. */
  public void delete(File file) throws IOException {
    if (isReadOnly(file)) {
      run("delete", file);
    }
  }

  /**
   * Makes the folder dest hold what the folder source holds: each file of source is copied to its
   * place below dest (a read-only one there opened for edit first), each file below dest that
   * source lacks is opened for delete and deleted.
   */
  public void sync(File dest, File source) throws IOException {
    Path from = source.toPath();
    Path to = dest.toPath();
    List<Path> sourceFiles;
    try (Stream<Path> walk = Files.walk(from)) {
      sourceFiles = walk.filter(Files::isRegularFile).collect(Collectors.toList());
    }
    for (Path file : sourceFiles) {
      File target = to.resolve(from.relativize(file)).toFile();
      addOrEdit(target);
      target.getParentFile().mkdirs();
      Files.copy(file, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    if (dest.isDirectory()) {
      List<Path> destFiles;
      try (Stream<Path> walk = Files.walk(to)) {
        destFiles = walk.filter(Files::isRegularFile).collect(Collectors.toList());
      }
      for (Path file : destFiles) {
        if (!Files.exists(from.resolve(to.relativize(file)))) {
          delete(file.toFile());
          Files.delete(file);
        }
      }
    }
  }

  /** Read-only by its permission bits, which a Perforce sync sets (root may write such a file too). */
  private static boolean isReadOnly(File file) throws IOException {
    if (!file.exists()) {
      return false;
    }
    try {
      return !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
    } catch (UnsupportedOperationException e) {
      return !file.canWrite();
    }
  }

  private void run(String action, File file) throws IOException {
    List<String> command = new ArrayList<>();
    command.add(_p4Command);
    command.add(action);
    command.add(file.getAbsolutePath());
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    try {
      if (process.waitFor() != 0) {
        throw new IOException(String.join(" ", command) + " failed: " + output.trim());
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    System.out.print(output);
  }
}
