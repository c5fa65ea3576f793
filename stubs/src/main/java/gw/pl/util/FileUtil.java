// Stands in for the platform's file helper: UTF-8 readers, writers and contents of files, and file
// tests.
package gw.pl.util;

import gw.fs.IFile;
import gw.pl.io.LineBlock;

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
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.sf.cotta.TFile;

public class FileUtil {
  protected FileUtil() {
  }

  public static boolean isFile(File file) {
    return file.isFile();
  }

  /** The file name's extension with its dot (".xml"), or "" if it has none. */
  public static String getExt(Path file) {
    String name = file.getFileName().toString();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  public static String getExt(File file) {
    return getExt(file.toPath());
  }

  /** The file name less its extension: "Rules.grs" gives "Rules". */
  public static String getNameWithoutExt(File file) {
    String name = file.getName();
    return name.substring(0, name.length() - getExt(file).length());
  }

  /**
   * The files (not folders) in the folder whose names end with the suffix, sorted by path; those of
   * its subfolders too when recursive. None for a folder that does not exist.
   */
  public static File[] getFilesInDirectory(File dir, String suffix, boolean recursive) {
    java.util.List<File> result = new java.util.ArrayList<>();
    for (File file : sorted(dir.listFiles())) {
      if (file.isFile() && file.getName().endsWith(suffix)) {
        result.add(file);
      } else if (recursive && file.isDirectory()) {
        result.addAll(java.util.Arrays.asList(getFilesInDirectory(file, suffix, true)));
      }
    }
    return result.toArray(new File[0]);
  }

  private static File[] sorted(File[] files) {
    if (files == null) {
      return new File[0];
    }
    java.util.Arrays.sort(files);
    return files;
  }

  /** The folders directly in the folder, sorted by name; none for a folder that does not exist. */
  public static File[] getSubDirectories(File dir) {
    return sorted(dir.listFiles(File::isDirectory));
  }

  /** Runs the block on each line of the file, read as UTF-8, until it returns false. */
  public static void readLines(File file, LineBlock block) throws IOException {
    try (BufferedReader reader = new BufferedReader(getFileReader(file))) {
      for (String line = reader.readLine(); line != null && block.run(line); line = reader.readLine()) {
      }
    }
  }

  /** The first file of that name found in the folder's tree (searched in name order), or null. */
  public static File findFile(String directory, String fileName) {
    try (Stream<Path> paths = Files.walk(new File(directory).toPath())) {
      return paths.sorted().filter(path -> path.getFileName().toString().equals(fileName) && Files.isRegularFile(path))
          .map(Path::toFile).findFirst().orElse(null);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Whether a line of the file, read as UTF-8, matches the regular expression whole. */
  public static boolean contains(File file, String regex) throws IOException {
    Pattern pattern = Pattern.compile(regex);
    try (Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
      return lines.anyMatch(line -> pattern.matcher(line).matches());
    }
  }

  /** The whole file, read as UTF-8. */
  public static String readFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  public static Reader getFileReader(String path) throws FileNotFoundException {
    return getFileReader(new File(path));
  }

  public static Reader getFileReader(File file) throws FileNotFoundException {
    return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
  }

  /** The whole file, read as UTF-8. */
  public static String getContent(String path) throws IOException {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  public static Writer getFileWriter(String path) throws FileNotFoundException {
    return getFileWriter(new File(path));
  }

  /** Creates or truncates the file; its folder must exist. */
  public static Writer getFileWriter(TFile file) throws FileNotFoundException {
    return getFileWriter(file.toJavaFile());
  }

  public static Reader getFileReader(TFile file) throws FileNotFoundException {
    return getFileReader(file.toJavaFile());
  }

  /** A new empty directory in the system's temporary directory, its name starting with the prefix. */
  public static File createTempDir(String prefix) throws IOException {
    return Files.createTempDirectory(prefix).toFile();
  }

  /** The system's temporary directory, whose files may be deleted. */
  public static File getDeletableTempFileDirectory() {
    return new File(System.getProperty("java.io.tmpdir"));
  }

  public static Writer getFileWriter(File file) throws FileNotFoundException {
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
  }

  /** Creates or replaces the file with the bytes, making its folder as needed. */
  public static void write(File file, byte[] content) throws IOException {
    Files.createDirectories(file.getAbsoluteFile().toPath().getParent());
    Files.write(file.toPath(), content);
  }

  /** Creates or replaces the file with the text as UTF-8, making its folder as needed. */
  public static void write(File file, String content) throws IOException {
    write(file, content.getBytes(StandardCharsets.UTF_8));
  }

  /** Copies the file, replacing the target; the target's folder must exist. */
  public static void copyFile(File source, File target) throws IOException {
    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the gw.fs file (a jar entry, say) to the file, replacing it; the target's folder must exist. */
  public static void copyFile(IFile source, File target) throws IOException {
    try (InputStream in = source.openInputStream()) {
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Copies the stream to the file, replacing it; the file's folder must exist. The stream is left open. */
  public static void copyBinaryFile(InputStream source, File target) throws IOException {
    Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Opens the resource at the path on the class path of the class's loader, or else the file of that
   * path.
   */
  public static InputStream getFileStream(Class<?> loaderClass, String path) throws IOException {
    InputStream in = loaderClass.getClassLoader().getResourceAsStream(path);
    return in != null ? in : new FileInputStream(path);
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

  public static boolean deleteDirectoryRecursively(Path dir) {
    return deleteDirectoryRecursively(dir.toFile());
  }
}
