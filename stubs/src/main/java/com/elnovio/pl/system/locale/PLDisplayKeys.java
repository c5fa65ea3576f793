// Stand-in for the platform's generated display keys (see DisplayKeyGenerator), kept to those of
// the security dictionary, with plain English texts; {0} stands for an argument.
package com.elnovio.pl.system.locale;

import java.text.MessageFormat;

public final class PLDisplayKeys {
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_Title = new PLDisplayKeys("Application Permission Keys");
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_SummaryTitle = new PLDisplayKeys("Application Permission Key Summary");
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_Summary_Name = new PLDisplayKeys("Name");
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_Summary_ObjectBased = new PLDisplayKeys("Object based");
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_Summary_Desc = new PLDisplayKeys("Description");
  public static final PLDisplayKeys Java_Dictionary_Security_PermissionMap_Error_NoHandler = new PLDisplayKeys("No permission handler for {0}");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_ObjectBased_True = new PLDisplayKeys("Object based");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_ObjectBased_False = new PLDisplayKeys("Not object based");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_RelatedPermission = new PLDisplayKeys("Related System Permissions");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_PageReferences = new PLDisplayKeys("Page References");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_Page_Attribute = new PLDisplayKeys("Page attribute {0}");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_ElementReferences = new PLDisplayKeys("Screen Element References");
  public static final PLDisplayKeys Java_Dictionary_Security_Permission_Element_Attribute = new PLDisplayKeys("Element attribute {0}");

  private final String _text;

  private PLDisplayKeys(String text) {
    _text = text;
  }

  /** The text with the arguments in its {0}, {1}... places. */
  public String localize(Object... arguments) {
    return MessageFormat.format(_text, arguments);
  }
}
