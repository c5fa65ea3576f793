/*
 * Adds a namespace to up to four module configuration files, each paired with its namespace by a
 * path-to-namespace map built in the constructor. For each pair, executeOnModule resolves the path
 * against the module directory and skips files that do not exist. It parses each existing file,
 * passes the tree and its namespace to Namespaces.fix, and writes the result back over the same
 * file.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.xml.Namespaces;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

public class XMLSchemaNamespaceUpgrader extends ConfigUpgraderStep {
  private static final TPath CONFIG_PATH = TPath.parse(PLConfigResourceKeys.CONFIG_XML.getPath());
  private static final String CONFIG_NAMESPACE = "http://elnovio.com/config";

  private static final TPath CURRENCIES_PATH = TPath.parse(PLConfigResourceKeys.CURRENCIES_XML.getPath());
  private static final String CURRENCIES_NAMESPACE = "http://elnovio.com/currencies";

  private static final TPath LOCALIZATION_PATH = TPath.parse(PLConfigResourceKeys.LOCALIZATION_XML.getPath());
  private static final String LOCALIZATION_NAMESPACE = "http://elnovio.com/localization";

  private static final TPath MESSAGING_CONFIG_PATH = TPath.parse(PLConfigResourceKeys.MESSAGING_CONFIG_XML.getPath());
  private static final String MESSAGING_CONFIG_NAMESPACE = "http://elnovio.com/messaging-config";

  /**
   * Keys are paths relative to the module directory. HashMap iteration order is unspecified, so
   * the files are handled in no fixed order; this does not matter because each file is read and
   * written on its own.
   */
  private final Map<TPath, String> _map = new HashMap<TPath, String>();

  public XMLSchemaNamespaceUpgrader() {
    _map.put(CONFIG_PATH, CONFIG_NAMESPACE);
    _map.put(CURRENCIES_PATH, CURRENCIES_NAMESPACE);
    _map.put(LOCALIZATION_PATH, LOCALIZATION_NAMESPACE);
    _map.put(MESSAGING_CONFIG_PATH, MESSAGING_CONFIG_NAMESPACE);
  }

  public void executeOnModule(final TDirectory module) throws Exception {
    // One parser is created for each module call and is reused for every file found in that
    // module.
    final PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new SimpleXMLNodeFactory());

    for (Map.Entry<TPath, String> entry : _map.entrySet()) {
      TFile tFile = module.file(entry.getKey());
      if (tFile.exists()) {
        File file = tFile.toJavaFile();

        PLXMLNode node = parser.parseFile(file);
        // The namespace passed here is the one paired with this file's path in the map, so each
        // file gets its own namespace.
        Namespaces.fix(node, entry.getValue());
        // Writes over the file it was read from, and no copy of the original is kept here.
        node.writeTo(file);
      }
    }
  }

  public String getDescription() {
    return "Updates a number of XML files to specify a namespace";
  }
}
