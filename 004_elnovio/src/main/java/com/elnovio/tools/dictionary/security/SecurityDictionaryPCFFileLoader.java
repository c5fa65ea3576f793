/*
 * Loads the pcf folder's files through the inherited loader, passing the folder name as both
 * arguments; clear does nothing.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.web.config.loader.PebblesFileLoader;

import java.io.File;
import java.util.List;

public class SecurityDictionaryPCFFileLoader extends PebblesFileLoader {

  private static final String PCF_DIR = "pcf";

  List<File> getFiles() {
    return super.loadFiles(PCF_DIR, PCF_DIR);
  }

  public void clear() {
  }
}
