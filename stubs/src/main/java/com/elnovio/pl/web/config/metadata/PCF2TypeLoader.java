// Stand-in for the platform's loader of PCF types: the type "pcf.<id>" of each id of a top-level
// element of the application's PCF files (PLDependencies.getPCFService()). TypeSystem asks it after
// the Gosu classes and the data model's types; with no application (ConfigFileAccess not set up) it
// has none.
package com.elnovio.pl.web.config.metadata;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.xml.parser2.PLXMLNode;

import java.util.Set;
import java.util.TreeSet;

public class PCF2TypeLoader implements ITypeLoader {
  public static final String PCF_PREFIX = "pcf.";

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    if (ConfigFileAccess.INSTANCE.get() != null) {
      for (PCFNode root : PLDependencies.getPCFService().getPCFNodeMap().getAllPCFNodes()) {
        for (PLXMLNode topLevel : root.getChildren()) {
          if (topLevel.getAttributeValue("id") != null) {
            names.add(PCF_PREFIX + topLevel.getAttributeValue("id"));
          }
        }
      }
    }
    return names;
  }

  @Override
  public IType getType(String fullName) {
    if (!fullName.startsWith(PCF_PREFIX) || ConfigFileAccess.INSTANCE.get() == null) {
      return null;
    }
    String id = fullName.substring(PCF_PREFIX.length());
    return PLDependencies.getPCFService().getPCFNodeMap().getNodesByID(id).isEmpty() ? null : new PCFType(id, this);
  }
}
