/*
 * Decides which display keys get generated constants by matching them against a list of prefixes.
 * The prefixes come from every file returned by CommonsConfigResourceKeys.DISPLAY_KEY_PREFIX_FILE,
 * read once when the lazily created singleton is built. Lines are trimmed, and blank lines and
 * lines starting with '#' are skipped.
 */
package com.elnovio.tools.codegen.displaykeys;

import com.elnovio.commons.config.CommonsConfigResourceKeys;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DisplayKeysToGenerate {
  private static DisplayKeysToGenerate INSTANCE;

  private String[] _prefixesForDisplayKeysToGenerate;

  /**
   * Synchronized so one instance is built; if the constructor throws, INSTANCE stays null and the
   * next call reads the files again.
   */
  public static synchronized DisplayKeysToGenerate getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new DisplayKeysToGenerate();
    }
    return INSTANCE;
  }

  private DisplayKeysToGenerate() {
    List<String> prefixesForDisplayKeysToGenerate = new ArrayList<String>();
    File[] files = CommonsConfigResourceKeys.DISPLAY_KEY_PREFIX_FILE.getFiles();
    for (File file : files) {
      try (BufferedReader fileReader = new BufferedReader(FileUtil.getFileReader(file))) {
        String line;
        while ((line = fileReader.readLine()) != null) {
          line = line.trim();
          // A line "  Web.  " is stored as "Web.", while "#Admin" and whitespace-only lines are
          // dropped, so no prefix is empty.
          if (line.length() > 0 && !line.startsWith("#")) {
            prefixesForDisplayKeysToGenerate.add(line);
          }
        }
      } catch (IOException e) {
        // Read failures are rethrown unchecked, so getInstance and readKeys fail instead of
        // running with a partial list.
        throw new RuntimeException(e);
      }
    }
    _prefixesForDisplayKeysToGenerate = prefixesForDisplayKeysToGenerate.toArray(new String[prefixesForDisplayKeysToGenerate.size()]);
  }

  /**
   * Returns true at the first prefix the key starts with; with no prefixes configured every key is
   * rejected and no constants are generated.
   */
  public boolean shouldGenerateKey(String key) {
    for (int i = 0; i < _prefixesForDisplayKeysToGenerate.length; i++) {
      String prefix = _prefixesForDisplayKeysToGenerate[i];
      if (key.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }
}
