/*
 * Rewrites the metadata and extension XML files of a module so they carry the data model or
 * typelist namespace. Each call lists the config/metadata and config/extensions directories and
 * picks files by suffix. It parses each chosen file into a node tree with the one parser held in a
 * field, which is reused for every file. It then applies the namespace through Namespaces.fix and
 * writes the tree back over the same file.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.xml.Namespaces;
import com.elnovio.util.FileUtil;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import net.sf.cotta.TDirectory;

/**
 * Adds the metadata namespace to metadata and extension files.
 */
public class AddMetadataNamespaceConfigUpgraderStep extends ConfigUpgraderStep {
  private final PLXMLParser<PLXMLNode> _parser;

  public AddMetadataNamespaceConfigUpgraderStep() {
    _parser = new PLXMLParser<PLXMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  }

  public void executeOnModule(final TDirectory module) throws Exception {
    final File config = new File(module.toJavaFile(), "config");
    final File metadata = new File(config, "metadata");
    final File extensions = new File(config, "extensions");

    // The metadata directory holds .eix and .tix files, while the extensions directory holds .etx
    // and .ttx files; each of these pairs also takes .eti or .tti files.
    updateFiles(metadata, "http://elnovio.com/datamodel", ".eti", ".eix");
    updateFiles(metadata, "http://elnovio.com/typelists", ".tti", ".tix");

    updateFiles(extensions, "http://elnovio.com/datamodel", ".eti", ".etx");
    updateFiles(extensions, "http://elnovio.com/typelists", ".tti", ".ttx");
  }

  private void updateFiles(final File dir, final String namespace, final String... fileExtensions) throws IOException {
    // The suffix test is a case-sensitive endsWith, so a file named Claim.ETI is not picked up.
    final File[] files = dir.listFiles(new FileFilter() {
      public boolean accept(final File pathname) {
        if (!FileUtil.isFile(pathname)) {
          return false;
        }
        final String fileName = pathname.getName();
        for (final String fileExtension : fileExtensions) {
          if (fileName.endsWith(fileExtension)) {
            return true;
          }
        }
        return false;
      }
    });

    // listFiles returns null when the directory is missing or cannot be read, so a module without
    // that directory is skipped.
    if (files != null) {
      for (final File file : files) {
        updateFile(file, namespace);
      }
    }
  }

  private void updateFile(final File file, final String namespace) throws IOException {
    // The file is replaced in place; a parse or write failure throws and leaves the remaining
    // files of this call untouched.
    final PLXMLNode node = _parser.parseFile(file);
    Namespaces.fix(node, namespace);
    node.writeTo(file);
  }

  public String getDescription() {
    return "Sets the XML namespace on the metadata files";
  }
}
