// Stands in for the platform's file helper: UTF-8 readers and writers on files, and file tests.
package gw.pl.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class FileUtil {
  protected FileUtil() {
  }

  public static boolean isFile(File file) {
    return file.isFile();
  }

  public static Reader getFileReader(String path) throws FileNotFoundException {
    return getFileReader(new File(path));
  }

  public static Reader getFileReader(File file) throws FileNotFoundException {
    return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
  }

  public static Writer getFileWriter(String path) throws FileNotFoundException {
    return getFileWriter(new File(path));
  }

  /** Creates or truncates the file; its folder must exist. */
  public static Writer getFileWriter(File file) throws FileNotFoundException {
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
  }

  /** Creates or replaces the file with the bytes; its folder must exist. */
  public static void write(File file, byte[] content) throws IOException {
    Files.write(file.toPath(), content);
  }

  /** Copies the file, replacing the target; the target's folder must exist. */
  public static void copyFile(File source, File target) throws IOException {
    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies what the URL names (a class path resource, say) to the file, replacing it; the file's folder must exist. */
  public static void copyToFile(URL source, File target) throws IOException {
    try (InputStream in = source.openStream()) {
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Copies the folder's content into the target folder, making folders as needed. */
  public static void copyDirectory(File source, File target) throws IOException {
    Path from = source.toPath();
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path path : (Iterable<Path>) paths::iterator) {
        Path to = target.toPath().resolve(from.relativize(path).toString());
        if (Files.isDirectory(path)) {
          Files.createDirectories(to);
        } else {
          Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * The folder of a module's sources of that kind ("src" when null), relative to the root of the
   * application (com.elnovio.util.BuildProperties.getRootDir()).
   */
  public static String getRelativeSrcDir(String module, String sourceType) {
    return "modules/" + module + "/" + (sourceType == null ? "src" : sourceType);
  }

  /** Deletes the folder and everything in it; returns whether it is gone. */
  public static boolean deleteDirectoryRecursively(File dir) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          deleteDirectoryRecursively(child);
        } else {
          child.delete();
        }
      }
    }
    return dir.delete() || !dir.exists();
  }
}
