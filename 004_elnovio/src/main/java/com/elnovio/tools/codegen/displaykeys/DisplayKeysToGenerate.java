/*
 * Holds a lazily created single instance with the display key prefixes read from every
 * DISPLAY_KEY_PREFIX_FILE file, and answers whether a key starts with any of them.
 */
package com.elnovio.tools.codegen.displaykeys;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//
// Used to read in a File that contains a prefix of all keys that have define (or will have defined) a compile
// time DisplayKey for
public class DisplayKeysToGenerate {
  private static DisplayKeysToGenerate INSTANCE;
  private String[] _prefixesForDisplayKeysToGenerate;

  /**
   * Synchronized so only one instance is ever built; if reading fails INSTANCE stays null and the
   * next call tries again.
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
        while (true) {
          String s = fileReader.readLine();
          if (s == null) break;
          s = s.trim();
          // Lines are trimmed, and blank lines and lines starting with "#" are skipped, so an
          // empty prefix matching every key cannot be stored.
          if (s.length() <= 0 || s.startsWith("#")) continue;
          prefixesForDisplayKeysToGenerate.add(s);
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    _prefixesForDisplayKeysToGenerate =
        prefixesForDisplayKeysToGenerate.toArray(new String[prefixesForDisplayKeysToGenerate.size()]);
  }

  /**
   * Linear scan over the prefixes: with prefix "Web." the key "Web.Login.Title" matches; with no
   * prefixes every key returns false.
   */
  public boolean shouldGenerateKey(String key) {
    for(int i=0;i<_prefixesForDisplayKeysToGenerate.length;i++) {
      String s = _prefixesForDisplayKeysToGenerate[i];
      if (key.startsWith(s)) {
        return true;
      }
    }
    return false;
  }
}
