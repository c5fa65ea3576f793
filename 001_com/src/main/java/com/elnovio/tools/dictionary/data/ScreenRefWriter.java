/*
 * Contract for writing the screen usages of one entity field as HTML to a print writer.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;
import java.util.List;

public interface ScreenRefWriter {
  public void writeScreenRefs(String entityName, String fieldName, CheckedPrintWriter pw, List refItemLinks)
      throws IOException;
}
