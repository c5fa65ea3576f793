// Stands in for the platform's file helper under the name some tools import; it is the same
// helper as gw.pl.util.FileUtil, with the walks and stream blocks those tools call.
package com.elnovio.util;

import com.elnovio.commons.io.StreamBlock;

import gw.pl.file.FileBlock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FileUtil extends gw.pl.util.FileUtil {
  private FileUtil() {
  }

  /** Runs the block on each file and folder in the folder (not below it), by name. */
  public static void eachFile(File dir, FileBlock block) {
    File[] children = dir.listFiles();
    if (children == null) {
      return;
    }
    Arrays.sort(children);
    for (File child : children) {
      block.run(child);
    }
  }

  /** Runs the block on a UTF-8 reader of the file, closing it after. */
  public static void readChars(File file, StreamBlock<BufferedReader> block) throws IOException {
    try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      block.run(reader);
    }
  }

  /** Runs the block on a UTF-8 writer of the file (made anew, with its folders), closing it after. */
  public static void writeChars(File file, StreamBlock<BufferedWriter> block) throws IOException {
    File parent = file.getAbsoluteFile().getParentFile();
    parent.mkdirs();
    try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
      block.run(writer);
    }
  }
}
