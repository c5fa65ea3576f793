// Stands in for the platform's cotta helper under the name some tools import; it is the same
// helper as com.elnovio.commons.util.CottaUtil.
package gw.pl.util;

public class CottaUtil extends com.elnovio.commons.util.CottaUtil {
  private CottaUtil() {
  }
}
