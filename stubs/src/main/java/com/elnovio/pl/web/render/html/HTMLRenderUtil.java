// Stands in for the platform's HTML rendering helpers: text made safe to stand in an HTML page or
// attribute, as the platform's HTML escaping does.
package com.elnovio.pl.web.render.html;

import gw.pl.util.HTMLEscapeUtil;

public class HTMLRenderUtil {
  private HTMLRenderUtil() {
  }

  public static String escape(String s) {
    return HTMLEscapeUtil.escape(s);
  }
}
