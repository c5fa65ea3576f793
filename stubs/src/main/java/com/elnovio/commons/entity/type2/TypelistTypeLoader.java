// Stands in for the platform's loader of typelist types: the type "typekey.<Name>" of each typelist
// of the data model (MetadataLoader). TypeSystem asks it before the Java classes.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;

import java.util.Set;
import java.util.TreeSet;

public class TypelistTypeLoader implements ITypeLoader {
  public static final String TYPEKEY_PREFIX = "typekey.";

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    if (MetadataLoader.isAvailable()) {
      for (String name : MetadataLoader.getInstance().getTypelistNames()) {
        names.add(TYPEKEY_PREFIX + name);
      }
    }
    return names;
  }

  @Override
  public IType getType(String fullName) {
    if (!fullName.startsWith(TYPEKEY_PREFIX) || !MetadataLoader.isAvailable()) {
      return null;
    }
    String name = fullName.substring(TYPEKEY_PREFIX.length());
    TypelistNode typelist = MetadataLoader.getInstance().getTypelist(name);
    return typelist != null && typelist.getName().equals(name) ? new TypeListType(typelist, this) : null;
  }
}
