/*
 * Upgrades a module's config/config.xml in place, turning the legacy ActiveX params into Document
 * Assistant params. executeOnModule parses the file into _configNode and runs the handle methods
 * in a fixed order. Each handler looks params up through findParamNode, which builds the shared
 * _paramsByName cache once per module, and sets _documentAssistantAlreadyInConfig when it finds a
 * legacy param. handleAllowActiveX must run first because it sets _allowDocumentAssistantNode, the
 * anchor handleDocumentAssistantJNLP inserts after. The tree is written back only if no handler
 * throws.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.pl.util.CottaUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodePredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

import org.apache.commons.lang.StringUtils;

public class DocumentAssistantConfigUpgradeStep extends ConfigUpgraderStep
{
  /** parsed config.xml */
  private XMLNode _configNode;
  /** node for the <tt>&lt;param name="AllowDocumentAssistant"/&gt;</tt> entry to go in config.xml */
  private XMLNode _allowDocumentAssistantNode;
  /** the namespace of the base <tt>&lt;param/&gt;</tt> element */
  private String _namespace;
  /** the QName of the base <tt>&lt;param/&gt;</tt> element */
  private QName _paramQName;
  /** the QName of the <tt>&lt;param/&gt;</tt> element with no namespace*/
  private QName _unqualifiedParamQName;
  /** map of names to param nodes in config.xml for faster lookup */
  private Map<String, XMLNode> _paramsByName;
  /** list of warnings generated from this upgrade step */
  private List<String> _warnings;
  /**
   * Set when any of the four legacy params is found, and the only thing that decides whether
   * handleDocumentAssistantJNLP adds a param.
   */
  private boolean _documentAssistantAlreadyInConfig = false;

  public String getDescription()
  {
    return "Migrate ActiveX elements to DocumentAssistant elements in config.xml"; 
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    // Per-module state is reset so values from an earlier executeOnModule call on this instance do
    // not carry over; a stale flag would add a JNLP param to a config with no ActiveX params.
    _warnings = null;
    _documentAssistantAlreadyInConfig = false;

    TFile configFile = module.file("config/config.xml");
    if(!configFile.exists())
      return;

    _configNode = CottaUtil.parseXMLNode(new SimpleXMLNodeFactory(), configFile, true, null);
    _namespace = _configNode.getQName().getNamespaceURI();
    _paramQName = new QName(_namespace, "param");
    _unqualifiedParamQName = new QName("", "param");

    try
    {
      handleAllowActiveX();
      
      handleUseElnovioActiveXControlToDisplayDocuments();
      
      handleAllowActiveXAutoInstall();
      
      handleUseDocumentNameAsFileName();
      
      handleDocumentAssistantJNLP();
    }
    finally
    {
      // Cleared in finally so the next module rebuilds the cache from its own tree instead of
      // reusing nodes from this one.
      _paramsByName = null;
    }
    
    // Reached only when every handler returned normally; an exception skips the write and leaves
    // the file as it was.
    _configNode.writeTo(configFile.outputStream(OutputMode.OVERWRITE));
  }

  private void handleAllowActiveX()
  {
    XMLNode paramNode = findParamNode("AllowActiveX");

    if(paramNode == null)
    {
      paramNode = new XMLNode(_paramQName);
      _configNode.addChild(paramNode);
    }
    else
    {
      _documentAssistantAlreadyInConfig = true;
    }

    _allowDocumentAssistantNode = paramNode;

    if(StringUtils.isEmpty(paramNode.getComment()))
    {
      paramNode.setComment("Set this parameter to false to completely disable the Elnovio Document Assistant control");
    }
    paramNode.setAttributeValue("name", "AllowDocumentAssistant");
    // The old AllowActiveX value is not carried over: the renamed node always gets the platform
    // default for AllowDocumentAssistant, converted with toString.
    paramNode.setAttributeValue("value", PLConfigParameters.AllowDocumentAssistant.getDefault().toString());
  }

  private void handleUseElnovioActiveXControlToDisplayDocuments()
  {
    XMLNode paramNode = findParamNode("UseElnovioActiveXControlToDisplayDocuments");

    if (paramNode != null){
      paramNode.setAttributeValue("name", "UseDocumentAssistantToDisplayDocuments");
      if(StringUtils.isEmpty(paramNode.getComment()))
      {
        paramNode.setComment("Whether the Elnovio Document Assistant control should be used to display document contents.");
      }
      _documentAssistantAlreadyInConfig = true;
    }
  }

  private void handleAllowActiveXAutoInstall()
  {
    XMLNode paramNode = findParamNode("AllowActiveXAutoInstall");
    
    if (paramNode != null){
      removeParamNodes("AllowActiveXAutoInstall");
      _documentAssistantAlreadyInConfig = true;
    }
    
  }
  
  private void handleUseDocumentNameAsFileName()
  {
    XMLNode paramNode = findParamNode("UseDocumentNameAsFileName");
    
    if (paramNode != null){
      removeParamNodes("UseDocumentNameAsFileName");
      _documentAssistantAlreadyInConfig = true;
    }
    
  }
  
  /** Removes every param of that name; findParamNode returns only the first. */
  private void removeParamNodes(String paramName)
  {
    // Only children with the namespaced QName are scanned; params that had no namespace are still
    // caught because the earlier findParamNode call rewrote every param's QName to _paramQName.
    for (XMLNode node : _configNode.getChildList(_paramQName)) {
      if (paramName.equals(node.getAttributeValue("name"))) {
        _configNode.removeChildElement(node);
      }
    }
  }

  private void handleDocumentAssistantJNLP()
  {
    if (_documentAssistantAlreadyInConfig)
    {
      assert _allowDocumentAssistantNode != null;

      XMLNode paramNode = findParamNode("DocumentAssistantJNLP");
    
      if(paramNode == null)
      {
        // Inserted right after the AllowDocumentAssistant node, so if that node is child 3 the
        // JNLP param goes in at 4; an existing DocumentAssistantJNLP param is left as it is.
        int index = _configNode.getIndexOfChild(_allowDocumentAssistantNode) + 1;
        paramNode = new XMLNode(_paramQName);
        paramNode.setAttributeValue("name", "DocumentAssistantJNLP");
        paramNode.setAttributeValue("value", PLConfigParameters.DocumentAssistantJNLP.getDefault());
        paramNode.setComment("URL for Document Assistant JNLP launch file");
        _configNode.addChild(paramNode, index);
      }
    }
  }
  

  /**
   * Find all nodes under the given node with the given element name.
   *
   * @param node the start node to look under
   * @param childElementName the element name to match
   * @return a list of matching nodes
   */
  private static List<XMLNode> findAllChildren(XMLNode node, final String childElementName)
  {
    return node.findAll(
      new XMLNodePredicate<XMLNode>()
      {
        public boolean accept(XMLNode node)
        {
          return node.getElementName().equals(childElementName);
        }
      });
  }

  private XMLNode findParamNode(String paramName)
  {
    // Built on the first lookup after the cache was cleared and reused for later lookups in the
    // same run, so nodes added or removed afterwards are not reflected.
    if(_paramsByName == null)
    {
      Map<String, XMLNode> byName = new HashMap<String, XMLNode>();
      List<XMLNode> params = _configNode.getChildList(_paramQName);
      params.addAll(_configNode.getChildList(_unqualifiedParamQName));

      for(XMLNode paramNode : params)
      {
        // Normalize the parameter node's namespace for consistency
        paramNode.setQName(_paramQName);

        String name = paramNode.getAttributeValue("name");
        // First occurrence wins: with two AllowActiveX params valued true then false, the false
        // one is logged and skipped, and the true one is the node that gets renamed.
        if(byName.containsKey(name))
        {
          logWarning(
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

  private void logWarning(String message)
  {
    PLLoggerCategory.CONFIG.warn(message);
    // Every message is logged, but it is also collected for getWarnings only when running tests.
    if(InitTab.isRunningTests())
    {
      if(_warnings == null)
        _warnings = new ArrayList<String>();
      
      _warnings.add(message);
    }
  }

  /**
   * Returns null, not an empty list, when no warning was collected in the latest module run.
   */
  List<String> getWarnings()
  {
    return _warnings;
  }
}
