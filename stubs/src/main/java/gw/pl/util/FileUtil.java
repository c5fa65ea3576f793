// Stands in for the platform's file helper: UTF-8 readers and writers on files, and file tests.
package gw.pl.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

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
}
