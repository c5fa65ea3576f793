// Stands in for the platform's string helper under the name some tools import; it is the same
// helper as gw.pl.util.StringUtil.
package com.elnovio.util;

public class StringUtil extends gw.pl.util.StringUtil {
  private StringUtil() {
  }
}
