// Stands in for the platform's generated class of its display keys (what DisplayKeyGenerator
// writes): a DisplayKey field for each key, kept to those the tools use, all entered in one map.
package com.elnovio.pl.system.locale;

import java.util.HashMap;

/**
 * Each field's initializer calls key, whose DisplayKey puts itself into _allKeys; _allKeys must
 * stay declared above the fields, since static initializers run in text order and would otherwise
 * pass a null map.
 */
public abstract class PLDisplayKeys {
  private static HashMap<String, DisplayKey> _allKeys = new HashMap<>();

  public static final DisplayKey Java_Dictionary_Security_PermissionMap_Title = key("Java.Dictionary.Security.PermissionMap.Title");
  public static final DisplayKey Java_Dictionary_Security_PermissionMap_SummaryTitle = key("Java.Dictionary.Security.PermissionMap.SummaryTitle");
  public static final DisplayKey Java_Dictionary_Security_PermissionMap_Summary_Name = key("Java.Dictionary.Security.PermissionMap.Summary.Name");
  public static final DisplayKey Java_Dictionary_Security_PermissionMap_Summary_ObjectBased = key("Java.Dictionary.Security.PermissionMap.Summary.ObjectBased");
  public static final DisplayKey Java_Dictionary_Security_PermissionMap_Summary_Desc = key("Java.Dictionary.Security.PermissionMap.Summary.Desc");
  public static final DisplayKey Java_Dictionary_Security_PermissionMap_Error_NoHandler = key("Java.Dictionary.Security.PermissionMap.Error.NoHandler");
  public static final DisplayKey Java_Dictionary_Security_Permission_ObjectBased_True = key("Java.Dictionary.Security.Permission.ObjectBased.True");
  public static final DisplayKey Java_Dictionary_Security_Permission_ObjectBased_False = key("Java.Dictionary.Security.Permission.ObjectBased.False");
  public static final DisplayKey Java_Dictionary_Security_Permission_RelatedPermission = key("Java.Dictionary.Security.Permission.RelatedPermission");
  public static final DisplayKey Java_Dictionary_Security_Permission_PageReferences = key("Java.Dictionary.Security.Permission.PageReferences");
  public static final DisplayKey Java_Dictionary_Security_Permission_Page_Attribute = key("Java.Dictionary.Security.Permission.Page.Attribute");
  public static final DisplayKey Java_Dictionary_Security_Permission_ElementReferences = key("Java.Dictionary.Security.Permission.ElementReferences");
  public static final DisplayKey Java_Dictionary_Security_Permission_Element_Attribute = key("Java.Dictionary.Security.Permission.Element.Attribute");

  protected PLDisplayKeys() {
  }

  protected static final DisplayKey key(String keyData) {
    return new DisplayKey(_allKeys, keyData);
  }
}
