/*
 * Collects parameter definitions, made of the given product keys plus the platform keys, together
 * with the values found in a module's root config.xml. pushModule parses that file, and
 * addConfigParams keeps each param element that has no env or server attribute and whose name has
 * a definition. It converts the value text with the definition's fromString. getParamValue returns
 * the stored value, or else the parameter's default, which may come from another parameter.
 */
package com.elnovio.tools.upgrade2.config;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;
import gw.pl.logging.LoggerCategory;
import gw.util.CiHashMap;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

/**
 * A class that contains the config parameters to be used when upgrading the config
 * + it also has helper methods.
 * 
 */
public class ConfigUpgradeParameterMap {
  
  private static final String PARAM_ELEMENT = "param";
  private static final String SERVER_ATTR = "server";
  private static final String ENV_ATTR = "env";
  private static final String NAME_ATTR = "name";
  private static final String VALUE_ATTR = "value";
  
  private Map<String, ParameterKey> _paramDefsByName = new CiHashMap<String, ParameterKey>();

  private Map<String, Object> _mainParamValuesByName = new CiHashMap<String, Object>();
  
  public ConfigUpgradeParameterMap(Map<String, ParameterKey> productKeys) {
    initParamDefs(productKeys);
  }
  
  
  /**
   * Initialize ParamDefs
   */
  private void initParamDefs(Map<String, ParameterKey> productKeys) {
	  // The platform keys are added second, so a platform definition replaces a product definition
	  // with the same name.
	  _paramDefsByName.putAll(productKeys); 
	  _paramDefsByName.putAll(PLConfigParameters.getKeyMap());
  }

  public Set<String> getParamNames() {
    return _paramDefsByName.keySet();
  }
  
  public Collection<ParameterKey> getParamDefs() {
    return _paramDefsByName.values();
  }
  
  public ParameterKey getParamDef(String name) {
    return _paramDefsByName.get(name);
  }
  
  // Currently config params are at the root of legacy config
  // all others are server/env specific and should be updated post upgrade
  public void pushModule(TDirectory module) throws IOException {
    // check for main config.xml before pushing module
    TFile possibleMainFile = module.file(PLConfigResourceKeys.CONFIG_XML.getPath());
    if (possibleMainFile.exists()) {
      // Clearing first means a module with a config.xml replaces all earlier values instead of
      // merging with them; a module without one leaves the earlier values in place.
      _mainParamValuesByName.clear();
      loadConfigFile(_mainParamValuesByName, possibleMainFile);
    }
  }
  
  private void loadConfigFile(Map<String, Object> paramMap, TFile configFile) throws IOException {
    LoggerCategory.CONFIG.info("Reading config file: " + configFile.toCanonicalPath());
    // Load config.xml, override config params
    PLXMLNode config = XmlUtil.parseXml(configFile);
    // Only param elements that are direct children of the root and share the root's namespace are
    // read.
    addConfigParams(paramMap, config.getChildList(new QName(config.getQName().getNamespaceURI(),
        PARAM_ELEMENT)));
  }
  
  public void addConfigParams(Map<String, Object> paramMap, List<PLXMLNode> params) {
    for (PLXMLNode param : params) {
      if (acceptParam(param)) {
        String name = param.getAttributeValue(NAME_ATTR);
        String value = param.getAttributeValue(VALUE_ATTR);
        ParameterKey paramDef = getParamDef(name);
        // Names with no definition are logged and skipped, so they never reach the value map.
        if (paramDef == null) {
          UpgraderLogger.warn("Ignoring unknown config parameter: " +
              param.getAttributeValue(NAME_ATTR));
        } else {
          // The value is stored already converted by its definition, so getParamValue returns a
          // typed object rather than the raw attribute text.
          paramMap.put(name, paramDef.fromString(value));
        }
      }
    }
  }
  
  protected boolean acceptParam(PLXMLNode param) {
    // A param tied to an environment or server is rejected here and must be set after the upgrade;
    // subclasses can override this filter.
    return param.getAttributeValue(ENV_ATTR) == null &&
          param.getAttributeValue(SERVER_ATTR) == null;
  }
  
  public Object getParamValue(ParameterKey param) {
    // containsKey is used so that a value stored as null is returned as it is instead of being
    // replaced by the default.
    if(_mainParamValuesByName.containsKey(param.getName())) {
      return _mainParamValuesByName.get(param.getName());
    } else {
      // if nothing set, return the default value
      return getDefault(param);
    }
  }

  /**
   * The default constant is used first. If it is null, the value of the parameter named by
   * getDefaultValueKey is resolved through getParamValue, which can itself fall back again. For
   * example, if A has no constant and its default key is B, and config.xml sets B to 5, then A
   * resolves to 5. The result is null when there is neither a constant nor a default key.
   */
  private Object getDefault(ParameterKey<?> paramDef) {
    Object defaultValue = paramDef.getDefaultConstant();
    if (defaultValue == null) {
      ParameterKey<?> defaultValueKey = paramDef.getDefaultValueKey();
      if (defaultValueKey != null) {
        defaultValue = getParamValue(defaultValueKey);
      }
    }
    return defaultValue;
  }
}
