/*
 * Parses a permission expression string for references of the form perm.Type.name. Each match
 * resolves to a SystemPermissionType when the type is System, or otherwise to an application
 * PermissionKey for the named type, and the results are kept in two sets. mapPageReferences and
 * mapElementReferences register one new reference object per resolved key or permission in a
 * PermissionReferenceMap. toHTMLString links every match found in the text.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import typekey.SystemPermissionType;
import com.elnovio.tools.dictionary.security.elements.WidgetWrapper;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class PermissionExpressionWrapper {
  String _expressionString;
  private Set _keys = new HashSet();
  private Set _permissions = new HashSet();
  /**
   * Group 1 is the start of input or one of '(', ' ' or '&', so a name embedded in a longer
   * identifier is not matched; groups 2 and 3 hold letters and underscores only. In "a &&
   * perm.Foo.bar" the pattern matches " perm.Foo.bar", with type Foo and name bar.
   */
  private static Pattern _permissionPattern = Pattern.compile("(\\A|[( &])perm.([a-zA-Z_]*)\\.([a-zA-Z_]*)");

  public PermissionExpressionWrapper(String expression) {
    _expressionString = expression;
    Matcher m = _permissionPattern.matcher(expression);
    while (m.find()) {
      String typeName = m.group(2);
      String permission = m.group(3);
      // A System name that is not a known typekey is dropped without error.
      if (typeName.equalsIgnoreCase("System")) {
        SystemPermissionType systemPermission = SystemPermissionType.getTypeKey(permission);
        if (systemPermission != null) {
          _permissions.add(systemPermission);
        }
      } else {
        try {
          IType type = TypeSystem.getByRelativeName(typeName);
          PermissionKeys.PermissionKey permissionKey = PLDependencies.getApplicationPermissionKeys().getPermissionKey(type, permission);
          if (permissionKey != null) {
            _keys.add(permissionKey);
          }
        } catch (ClassNotFoundException e) {
          // Just ignore
        }
      }
    }
  }

  public Set getKeys() {
    return _keys;
  }

  public Set getPermissions() {
    return _permissions;
  }

  public String toHTMLString() {
    String expressionString = _expressionString;
    Matcher m = _permissionPattern.matcher(expressionString);
    StringBuffer sb = new StringBuffer();
    int last = 0;
    while (m.find()) {
      String type = m.group(2);
      String perm = m.group(3);
      String page;
      if (type.equalsIgnoreCase("System")) {
        page = "systempermissions/" + perm;
      } else {
        page = "keys/" + type + "_" + perm;
      }
      // The matched text includes the leading delimiter from group 1, so in the example above the
      // space goes inside the link, which targets ../keys/Foo_bar.html. Links are made even for
      // matches the constructor could not resolve.
      sb.append(HTMLRenderUtil.escape(expressionString.substring(last, m.start())));
      sb.append("<a href=\"../" + page + ".html\">" + HTMLRenderUtil.escape(m.group()) + "</a>");
      last = m.end();
    }
    sb.append(HTMLRenderUtil.escape(expressionString.substring(last)));

    return sb.toString();
  }

  public void mapPageReferences(PermissionReferenceMap referenceMap, Node node, String attributeName) {
    Set keys = getKeys();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      PermissionKeys.PermissionKey key = (PermissionKeys.PermissionKey) iterator.next();
      referenceMap.addReference(key, new PageAttributePermissionReference(node, attributeName));
    }
    Set permissions = getPermissions();
    for (Iterator iterator = permissions.iterator(); iterator.hasNext();) {
      SystemPermissionType permission = (SystemPermissionType) iterator.next();
      referenceMap.addReference(permission, new PageAttributePermissionReference(node, attributeName));
    }
  }

  public void mapElementReferences(PermissionReferenceMap referenceMap, WidgetWrapper element, String attributeName) {
    Set keys = getKeys();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      PermissionKeys.PermissionKey key = (PermissionKeys.PermissionKey) iterator.next();
      referenceMap.addReference(key, new ScreenElementPermissionReference(element, attributeName));
    }
    Set permissions = getPermissions();
    for (Iterator iterator = permissions.iterator(); iterator.hasNext();) {
      SystemPermissionType permission = (SystemPermissionType) iterator.next();
      referenceMap.addReference(permission, new ScreenElementPermissionReference(element, attributeName));
    }
  }

}
