/*
 * Removes every param element named ShouldSynchUserRolesInLDAP from a module's config/config.xml.
 * executeOnModule parses the file into the shared _configNode and derives the qualified and
 * unqualified param names from the root element's namespace. It then runs the removal, clears the
 * name index and writes the document back over the file, even when nothing was removed.
 * findParamNode builds that index lazily and renames each unqualified param element to the
 * qualified name in place, so the removal loop also sees those elements when it scans qualified
 * params. Duplicate names are reported through logWarning.
 */
package com.elnovio.tools.upgrade2.emerald;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.CottaUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

/**
 * Remove unused ShouldSynchUserRolesInLDAP optional param in config.xml file
 */
public class UnusedAuthParamConfigUpgradeStep extends ConfigUpgraderStep {
  /**
   * Root of the parsed config.xml, shared by every helper during one executeOnModule call.
   */
  private XMLNode _configNode;
  private String _namespace;
  private QName _paramQName;
  /**
   * Matches param elements written with no namespace, so they are found even when the root element
   * declares one.
   */
  private QName _unqualifiedParamQName;
  /**
   * Lazy index from param name to its first element; built by findParamNode and cleared after each
   * module.
   */
  private Map<String, XMLNode> _paramsByName;
  private List<String> _warnings; // only for tests

  @Override
  public String getDescription() {
    return "Remove ShouldSynchUserRolesInLDAP elements in config.xml";
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Reset per module, so warnings from an earlier module are not carried over.
    _warnings = null;
    TFile configFile = module.file("config/config.xml");
    // Modules without config.xml are skipped, and no file is written for them.
    if (!configFile.exists()) {
      return;
    }
    _configNode = CottaUtil.parseXMLNode((XMLNodeFactory) new SimpleXMLNodeFactory(), configFile, true, null);
    // Param lookups use the root's namespace; for example, a root in namespace N makes params
    // match as {N}param.
    _namespace = _configNode.getQName().getNamespaceURI();
    _paramQName = new QName(_namespace, "param");
    _unqualifiedParamQName = new QName("", "param");
    try {
      handleShouldSynchUserRolesInLDAP();
    } finally {
      // Cleared even if the removal throws, so the next module rebuilds the index from its own
      // document instead of reusing nodes from this one.
      _paramsByName = null;
    }

    // write out the changes
    _configNode.writeTo(configFile.outputStream(OutputMode.OVERWRITE));
  }

  /*
  <param name="ShouldSynchUserRolesInLDAP" value="true"/>
   */
  private void handleShouldSynchUserRolesInLDAP(){
    // The lookup only checks that the param exists; the loop then removes every qualified param
    // with that name, including duplicates that the index ignored.
    XMLNode paramNode = findParamNode("ShouldSynchUserRolesInLDAP");
    if (paramNode != null) {
      for (XMLNode node : _configNode.getChildList(_paramQName)) {
        if ("ShouldSynchUserRolesInLDAP".equals(node.getAttributeValue("name"))) {
          _configNode.removeChildElement(node);
        }
      }
    }
  }

  private XMLNode findParamNode(String paramName) {
    if (_paramsByName == null) {
      Map<String, XMLNode> ret = new HashMap<String, XMLNode>();

      List<XMLNode> params = _configNode.getChildList(_paramQName);
      params.addAll(_configNode.getChildList(_unqualifiedParamQName));
      for (XMLNode paramNode : params) {
        // ensure namespace & name conform to that of the qualified param node
        paramNode.setQName(_paramQName);

        String param = paramNode.getAttributeValue("name");
        // The first element wins; for example, two params named A with values 1 and 2 keep 1, and
        // 2 is reported in a warning.
        if (ret.containsKey(param)) {
          logWarning("Duplicate param with name \"" + param + "\" was found with value \"" + paramNode.getAttributeValue("value") + "\""
              + " and will be ignored; using first value found: \"" + ret.get(param).getAttributeValue("value") + "\"");
        } else {
          ret.put(param, paramNode);
        }
      }
      _paramsByName = Collections.unmodifiableMap(ret);
    }

    // Returns null when no param has that name.
    return _paramsByName.get(paramName);
  }

  private void logWarning(String message) {
    // logging is important -- but if we're running tests, let the tests know about it as well
    PLLoggerCategory.CONFIG.warn(message);

    // Warnings are kept in memory only while tests run; otherwise they go only to the log.
    if (InitTab.isRunningTests()) {
      if (_warnings == null) {
        _warnings = new ArrayList<String>();
      }
      _warnings.add(message);
    }
  }
}
