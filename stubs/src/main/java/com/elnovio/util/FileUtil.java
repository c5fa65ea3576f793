// Stands in for the platform's file helper under the name some tools import; it is the same
// helper as gw.pl.util.FileUtil.
package com.elnovio.util;

public class FileUtil extends gw.pl.util.FileUtil {
  private FileUtil() {
  }
}
