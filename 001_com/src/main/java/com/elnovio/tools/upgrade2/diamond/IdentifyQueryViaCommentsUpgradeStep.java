/*
 * Rewrites a module's config/config.xml so that the single IdentifyQueryViaComments param is
 * replaced by two separate params. executeOnModule clears the lookup cache, and processConfigFile
 * then parses the file, upgrades the tree in place and overwrites the file. A module without
 * config.xml is skipped. Lookups go through findParamNode, whose name map is built once from the
 * node passed on the first call.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.pl.util.CottaUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class IdentifyQueryViaCommentsUpgradeStep extends ConfigUpgraderStep
{
  private String CONFIG_FILE = "config/config.xml";
  /**
   * Built on the first lookup in a module's config.xml.
   */
  private Map<String, XMLNode> _paramsByName;
  private List<String> _warnings;
  private String _namespace;
  private QName _paramQName;
  private QName _unqualifiedParamQName;

  public String getDescription()
  {
    return "Remove one config parameter for adding comments to MS-SQL statements in favor of two, more detailed parameters in config.xml"; 
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    _warnings = null;
    // The cache is cleared only here, so a direct call to upgradeIdentifyQueryCommentsInConfigNode
    // reuses any map an earlier call built.
    _paramsByName = null;
    processConfigFile(module, module.file(CONFIG_FILE));
  }

  private void processConfigFile(TDirectory module, TFile configFile) throws IOException
  {
    if(!configFile.exists())
      return;

    XMLNode configNode = CottaUtil.parseXMLNode(new SimpleXMLNodeFactory(), configFile, true, null);
    upgradeIdentifyQueryCommentsInConfigNode(configNode);
    configNode.writeTo(configFile.outputStream(OutputMode.OVERWRITE));
  }

  /**
   * Upgrade parameters that control query and query builder comments based on removal of the IdentifyQueryViaComments
   * parameter. Remove the parameter and add, if missing, a parameter for the query builder (true) and another for
   * the ORM layer (false).
   *
   * @param configNode the config.xml node to modify in place
   */
  public void upgradeIdentifyQueryCommentsInConfigNode(XMLNode configNode)
  {
    _namespace = configNode.getQName().getNamespaceURI();
    // Params are matched in the root element's namespace; param elements with no namespace are
    // also gathered by findParamNode and rewritten into it.
    _paramQName = new QName(_namespace, "param");
    _unqualifiedParamQName = new QName("", "param");

    XMLNode obsolete = findParamNode(configNode, "IdentifyQueryViaComments");
    if (obsolete != null){
      // Every IdentifyQueryViaComments param is removed, not just the one the map holds;
      // namespace-less ones are included because findParamNode has already given them _paramQName.
      for (XMLNode node : configNode.getChildList(_paramQName)) {
        if ("IdentifyQueryViaComments".equals(node.getAttributeValue("name"))) {
          configNode.removeChildElement(node);
        }
      }
    }
    // Existing values are kept: a config already holding IdentifyQueryBuilderViaComments with
    // false keeps false, and only absent names are appended with these defaults.
    addParamNodeIfDoesNotExists(configNode, "IdentifyQueryBuilderViaComments", "true");
    addParamNodeIfDoesNotExists(configNode, "IdentifyORMLayerViaComments", "false");

  }

  private void addParamNodeIfDoesNotExists(XMLNode parentNode, String name, String value)
  {
    XMLNode paramNode = findParamNode(parentNode, name);
    // New nodes are not put in the cache; each of the two names is looked up only once per call.
    if (paramNode == null){
      paramNode = new XMLNode(_paramQName);
      paramNode.setAttributeValue("name", name);
      paramNode.setAttributeValue("value", value);
      parentNode.addChild(paramNode);
    }
  }

  private XMLNode findParamNode(XMLNode configNode, String paramName)
  {
    if(_paramsByName == null)
    {
      Map<String, XMLNode> byName = new HashMap<String, XMLNode>();
      List<XMLNode> params = configNode.getChildList(_paramQName);
      params.addAll(configNode.getChildList(_unqualifiedParamQName));

      for(XMLNode paramNode : params)
      {
        // Normalize the parameter node's namespace for consistency
        paramNode.setQName(_paramQName);

        String name = paramNode.getAttributeValue("name");
        // The first param with a name is kept, and later ones are logged at info level and
        // ignored.
        if(byName.containsKey(name))
        {
          PLLoggerCategory.SERVER_DATABASE_STAGING.info(
              "Duplicate param with name \"" +
              name +
              "\" was found with value \"" +
              paramNode.getAttributeValue("value") +
              "\" and will be ignored;" +
              " using first value found: \"" +
              byName.get(name).getAttributeValue("value") +
              "\""
            );
          continue;
        }

        byName.put(name, paramNode);
      }

      _paramsByName = Collections.unmodifiableMap(byName);
    }

    return _paramsByName.get(paramName);
  }
}
