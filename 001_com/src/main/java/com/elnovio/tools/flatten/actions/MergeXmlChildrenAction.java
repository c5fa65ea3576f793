package com.elnovio.tools.flatten.actions;

import com.google.common.base.Charsets;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An action that is responsible for a 2-way XML merge. It takes the root element of both the
 * source and the target version of an XML file and moves the children of the source root element
 * into the target root element. The result is written back to the target file. If the target
 * does not exist yet, the source file is simply copied.
 */
public enum MergeXmlChildrenAction implements FlatteningAction {
  INSTANCE;

  @SuppressWarnings("Duplicates")
  @Override
  public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
    // Directories are rejected before anything is read or written.
    if (!Files.isRegularFile(from)) {
      throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
    }
    if (Files.exists(to)) {
      LOGGER.info("Merging xml at " + path + " from=" + from);
      // Both files are read as UTF-8, and the target is parsed fully before it is overwritten
      // below.
      Document toXml = XMLUpgradeParser.parse(Files.newBufferedReader(to, Charsets.UTF_8), to.toString(), false);
      Document fromXml = XMLUpgradeParser.parse(Files.newBufferedReader(from, Charsets.UTF_8), from.toString(), false);
      Element toDocEl = toXml.getDocumentElement();
      Element fromDocEl = fromXml.getDocumentElement();
      // Only the children move; the source root's own name and attributes are dropped, and the
      // result keeps the target's root element.
      XMLUpgradeParser.move(fromDocEl, toDocEl);
      Files.createDirectories(to.getParent());
      XMLUtil.write(Files.newBufferedWriter(to, Charsets.UTF_8), toXml, true);
      context.fileMerged(path, fromModule);
    } else {
      LOGGER.info("Copying xml at " + path + " from=" + from);
      // With no target yet, the source is copied as is, and later merges into this path start from
      // that copy.
      CopyAction.copyAndClearReadOnlyFlag(path, from, fromModule, to, context);
    }
  }
}
