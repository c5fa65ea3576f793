/*
 * Finds the XMLAttributeDeclaration with a given attribute name among a class's public static
 * fields. The result is cached per class and per name in a static map.
 */
package com.elnovio.tools.upgrade.pcf;

import com.google.common.collect.Maps;

import gw.lang.reflect.Modifier;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.lang.reflect.Field;
import java.util.Map;

public class PCFAttributeDeclaration {

  private static final Map<Class<?>, Map<String, XMLAttributeDeclaration<?>>> attributeCache = Maps.newHashMap();

  /**
   * getFields returns public fields, inherited ones included. Static fields of declaration type
   * are read and the first whose name matches is returned. A field that fails to read has its
   * stack trace printed and the scan goes on. The method returns null when nothing matches.
   */
  private static XMLAttributeDeclaration<?> getImpl(Class<?> klass, final String attributeName) {
    Field[] fields = klass.getFields();
    for (Field field : fields) {
      int mods = field.getModifiers();
      if (gw.lang.reflect.Modifier.isStatic(mods)) {
        Class<?> fieldType = field.getType();
        if (XMLAttributeDeclaration.class.isAssignableFrom(fieldType)) {
          try {
            XMLAttributeDeclaration decl = (XMLAttributeDeclaration) field.get(null);
            if (!decl.getAttributeName().equals(attributeName)) {
              continue;
            }
            return decl;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return null;
  }

  public static XMLAttributeDeclaration<?> get(Class<?> klass, String attributeName) {
    Map<String, XMLAttributeDeclaration<?>> map = attributeCache.get(klass);
    if (map == null) {
      map = Maps.newHashMap();
      attributeCache.put(klass, map);
    }
    XMLAttributeDeclaration<?> decl = map.get(attributeName);
    // A null result is stored, but it reads back the same as a missing entry, so an unmatched name
    // is rescanned on every call.
    if (decl == null) {
      decl = getImpl(klass, attributeName);
      map.put(attributeName, decl);
    }
    return decl;
  }
}
