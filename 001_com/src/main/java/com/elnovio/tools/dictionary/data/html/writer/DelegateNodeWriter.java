/*
 * Writes one HTML page per delegate, named after its id, listing the delegate's non-array fields
 * in the full view between the shared header, title, attribute box and footer.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.Delegate;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DelegateNodeWriter extends AbstractEntityNodeWriter {
  public static void write(Delegate delegateNode, String outputDir, EntityModelReferenceData refData)
      throws IOException {
    String delegateName = delegateNode.getId();

    // outputDir is joined directly to the name, so it must end with a separator;
    // try-with-resources closes the writer even if a write throws.
    File resultFile = new File(outputDir + delegateName + ".html");
    try (CheckedPrintWriter pw = new CheckedPrintWriter(FileUtil.getFileWriter(resultFile))) {

    writeHeader(delegateName, pw, "dictionary.css");
    writeTitleBox(delegateNode, pw, null);
    writeAttributesBox(delegateNode, pw);
    writeTOCPlaceholder(pw);
      // A new list replaces whatever the previous page left in the shared static refItemLinks
      // before this page's fields are written.
      refItemLinks = new ArrayList <> ();
    writeSubsectionBox("Fields", pw);
    writeColumns(delegateNode, pw, delegateName, null, "", NON_ARRAY_FIELDS, EntityTableViewType.FULL_VIEW, refData, null);
    writeFooter(pw);

    }
  }

  }
