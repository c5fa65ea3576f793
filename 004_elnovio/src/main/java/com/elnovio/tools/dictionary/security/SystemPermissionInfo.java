/*
 * Writes the documentation for one system permission: an HTML detail page and one row of a CSV
 * summary. printInfo builds the CSV row in a StringBuffer while writing the HTML sections in
 * order: title, roles, related permission keys, related pages and related elements. The delimiter
 * and the full role list come from static fields of SystemPermissionInfoMap, so that map must be
 * constructed before printing. printInfo closes the HTML writer it is given, but it leaves the
 * shared CSV writer open for the caller.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import typekey.SystemPermissionType;
import com.elnovio.tools.dictionary.common.writer.AbstractColumnWriter;
import com.elnovio.tools.dictionary.common.writer.AbstractElementWriter;
import com.elnovio.tools.dictionary.security.roleparsing.Role;

import gw.util.Pair;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Natural ordering compares permission codes case-sensitively. SystemPermissionInfoComparator
 * below ignores case.
 */
public class SystemPermissionInfo implements Comparable
{
  private SystemPermissionType _permission;
  private PermissionKeyInfo[] _relatedInfo;
  private PagePermissionReference[] _pageAttributeReference;
  private List<Role> _roles;
  private ScreenElementPermissionReference[] _screenElementReferences;

  public SystemPermissionInfo(SystemPermissionType permission,
                                           PermissionKeyInfo[] relatedInfo,
                                           PagePermissionReference[] pageAttributeReferences,
                                           ScreenElementPermissionReference[] screenElementReferences,
                                           List<Role> roles)
  {
    _permission = permission;
    _relatedInfo = relatedInfo;
    _pageAttributeReference = pageAttributeReferences;
    _screenElementReferences = screenElementReferences;
    _roles = roles;
  }

  public SystemPermissionType getPermission()
  {
    return _permission;
  }

  public int compareTo(Object o)
  {
    // Casts the argument, so comparing with any other type throws ClassCastException.
    return _permission.getCode().compareTo(((SystemPermissionInfo) o)._permission.getCode());
  }

  public void printInfo(PrintWriter pw, PrintWriter cvsWriter)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(_permission.getUnlocalizedName());
    sb.append(SystemPermissionInfoMap._delimitor);
    String description = _permission.getDescription();
    // Quotes the description only when it holds a comma, newline or double quote, and doubles any
    // inner quotes; for example, say "hi", becomes "say ""hi"",".
    if (!StringUtils.containsNone(description, ",\n\"")){
      sb.append("\"").append(description.replace("\"", "\"\"")).append("\"");
    }else{
      sb.append(description);
    } 
    sb.append(SystemPermissionInfoMap._delimitor);
    sb.append(_permission.getCode());
    sb.append(SystemPermissionInfoMap._delimitor);

    AbstractElementWriter.writeHeader(_permission.getCode(), pw, "securitydictionary.css");
    String name = _permission.getCode();
    // The "object based" label depends on whether any related permission key's handler is object
    // based; see isObjectBased.
    String nameDesc = (isObjectBased()
            ? PLDisplayKeys.Java_Dictionary_Security_Permission_ObjectBased_True.localize()
            : PLDisplayKeys.Java_Dictionary_Security_Permission_ObjectBased_False.localize())
            + " - " + _permission.getUnlocalizedName() ;
    AbstractElementWriter.writeTitleBox(name,
            nameDesc,
            _permission.getDescription(),
            pw);

    //Related Roles
    AbstractElementWriter.writeSubsectionBox("Roles", pw);
    // Sorts the list passed to the constructor in place, by role name and case-sensitively.
    Collections.sort(_roles, new Comparator<Role>()
    {
      public int compare(Role o1, Role o2)
      {
        return o1.getName().compareTo(o2.getName());
      }
    });
    for (Role role : _roles)
    {
      AbstractColumnWriter.writeBasicColumn(pw,
                                    role.getName(),
                                    PermissionUsageMapping.getLinkToRole(role),
                                    "",
                                    new String[]{},
                                    false,
                                    false,
                                    role.getDescription(),
                                    null);
    }
    // One role column per role of the header: "x," where the role holds this permission, else ",".
    for (Role role : SystemPermissionInfoMap._roleInfo)
    {
      // Example: with header roles Admin and Clerk, where only Clerk holds this permission, the
      // role part is ",x," and each role column ends with a delimiter, matching the row header.
      sb.append(role.hasPermission(_permission) ? "x" : "").append(SystemPermissionInfoMap._delimitor);
    }
    // The CSV row is complete here, before the remaining HTML sections are written.
    cvsWriter.println(sb);

    //Application Related Permission Keys
    if (_relatedInfo.length > 0)
    {
      AbstractElementWriter.writeSubsectionBox("Related Application Permission Keys", pw);
      // Sorts the constructor's array in place by the key's string form, which also fixes the
      // order of the page and element lists built below.
      Arrays.sort(_relatedInfo, new Comparator<PermissionKeyInfo>()
      {
        public int compare(PermissionKeyInfo o1, PermissionKeyInfo o2)
        {
          return o1.getKey().toString().compareTo(o2.getKey().toString());
        }
      });
      for (PermissionKeyInfo info : _relatedInfo)
      {
        PermissionKeys.PermissionKey key = info.getKey();
        PermissionHandler handler = null;
        try
        {
          // A missing handler shows up as IllegalArgumentException. The error is printed to
          // standard output, and the column then gets an empty description instead of aborting the
          // page.
          handler = ((AbstractSecurityHandler) PLDependencies.getSecurityHandlerMap().getSecurityHandler(key.getObjectType())).getPermissionHandler(key);
        }
        catch (IllegalArgumentException ignore)
        {
          System.out.println("ERROR: no permission handler defined for " + key);
        }
        AbstractColumnWriter.writeBasicColumn(pw,
                key.toString(),
                info.getLinkToKey(),
                "",
                new String[]{},
                false,
                false,
                (handler != null) ? handler.getDescription() : "",
                null);
      }
    }

    // These two lists are parallel: entry i of relatedInfoPages came from entry i of
    // relatedInfoPageInfos. A key with two page references adds its info twice.
    List<PageAttributePermissionReference> relatedInfoPages = new ArrayList<PageAttributePermissionReference>();
    List<PermissionKeyInfo> relatedInfoPageInfos = new ArrayList<PermissionKeyInfo>();
    for (PermissionKeyInfo info : _relatedInfo)
    {
      for (int j = 0; j < info.getPageReferences().length; j++)
      {
        relatedInfoPages.add(info.getPageReferences()[j]);
        relatedInfoPageInfos.add(info);
      }
    }

    //Related Pages
    if (_pageAttributeReference.length > 0 || relatedInfoPages.size() > 0)
    {
      AbstractElementWriter.writeSubsectionBox("Related Pages", pw);
      List<Pair<PagePermissionReference, String>> refs = new ArrayList<Pair<PagePermissionReference, String>>();
      for (PagePermissionReference ref : _pageAttributeReference)
      {
        refs.add(new Pair<PagePermissionReference, String>(ref, "UI permission reference"));
      }
      for (int i = 0; i < relatedInfoPages.size(); i++)
      {
        PageAttributePermissionReference ref = relatedInfoPages.get(i);
        refs.add(new Pair<PagePermissionReference, String>(ref, "via " + relatedInfoPageInfos.get(i).getLinkToKey()));
      }
      // Collections.sort is stable, so references to the same page name keep their order: direct
      // references first, then those via keys in key order.
      Collections.sort(refs, new Comparator<Pair<PagePermissionReference, String>>()
      {
        public int compare(Pair<PagePermissionReference, String> o1, Pair<PagePermissionReference, String> o2)
        {
          return o1.getFirst().getPageName().compareTo(o2.getFirst().getPageName());
        }
      });
      for (Pair<PagePermissionReference, String> ref : refs)
      {
        // The third argument carries the label built above, either the direct-reference text or
        // the "via" link to the key.
        AbstractColumnWriter.writeBasicColumn(pw,
                ref.getFirst().getPageName(),
                ref.getFirst().getHTMLFileForPage(),
                ref.getSecond(),
                new String[]{},
                false,
                false,
                "",
                null);
      }
    }

    // Parallel lists again, built the same way as the page lists: index i of each belongs
    // together.
    List<ScreenElementPermissionReference> relatedInfoElements = new ArrayList<ScreenElementPermissionReference>();
    List<PermissionKeyInfo> relatedInfoElementInfos = new ArrayList<PermissionKeyInfo>();
    for (PermissionKeyInfo info : _relatedInfo)
    {
      for (int j = 0; j < info.getScreenElementReferences().length; j++)
      {
        relatedInfoElements.add(info.getScreenElementReferences()[j]);
        relatedInfoElementInfos.add(info);
      }
    }

    //Related Elements
    if (_screenElementReferences.length > 0 || relatedInfoElements.size() > 0)
    {
      AbstractElementWriter.writeSubsectionBox("Related Elements", pw);
      List<Pair<ScreenElementPermissionReference, String>> refs = new ArrayList<Pair<ScreenElementPermissionReference, String>>();
      for (ScreenElementPermissionReference ref : _screenElementReferences)
      {
        refs.add(new Pair<ScreenElementPermissionReference, String>(ref, ref.getAttribute() + " attribute"));
      }
      for (int i = 0; i < relatedInfoElements.size(); i++)
      {
        ScreenElementPermissionReference ref = relatedInfoElements.get(i);
        PermissionKeyInfo info = relatedInfoElementInfos.get(i);
        refs.add(new Pair<ScreenElementPermissionReference, String>(ref, ref.getAttribute() + " attribute via " + info.getLinkToKey()));
      }
      Collections.sort(refs, new Comparator<Pair<ScreenElementPermissionReference, String>>()
      {
        public int compare(Pair<ScreenElementPermissionReference, String> o1, Pair<ScreenElementPermissionReference, String> o2)
        {
          // Sorts by element name, case-sensitively. Entries with equal names keep
          // direct-before-via order.
          return o1.getFirst().getElement().getName().compareTo(o2.getFirst().getElement().getName());
        }
      });
      for (Pair<ScreenElementPermissionReference, String> ref : refs)
      {
        // The element name is passed both as display text and as the link argument. The
        // description shows the page link and the element's file and line location.
        AbstractColumnWriter.writeBasicColumn(pw,
                ref.getFirst().getElement().getName(),
                ref.getFirst().getElement().getName(),
                ref.getSecond(),
                new String[]{},
                false,
                false,
                ref.getFirst().getLinkToPage() + " (" + ref.getFirst().getElement().getFileAndLineNumber() + ")",
                null);
      }
    }

    // Closing pw here means each call needs its own fresh writer. The CSV writer stays open for
    // later rows.
    pw.println("</body></html>");
    pw.flush();
    pw.close();
  }

  /**
   * Returns true as soon as one related key's handler is object based, and false when there are no
   * related keys.
   */
  private boolean isObjectBased()
  {
    for (PermissionKeyInfo info : _relatedInfo)
    {
      if (info.getHandler().isObjectBased())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Orders by code ignoring case. SystemPermissionInfoMap uses it to order the index and the CSV
   * rows.
   */
  static class SystemPermissionInfoComparator implements Comparator<SystemPermissionInfo>
  {
    public int compare(SystemPermissionInfo o1, SystemPermissionInfo o2)
    {
      return o1.getPermission().getCode().compareToIgnoreCase(o2.getPermission().getCode());
    }
  }

}
