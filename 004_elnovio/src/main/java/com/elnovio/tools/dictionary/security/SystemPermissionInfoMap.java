/*
 * Collects, for every system permission type key, its related permission keys, page and screen
 * element references, and the roles that hold it, then writes them out as documentation. The
 * constructor fills the per-permission map and also sets the static row header and role list that
 * SystemPermissionInfo.printInfo reads. printSystemPermissionInfo then writes a CSV summary, an
 * HTML index and one HTML page per non-retired permission into a systempermissions subdirectory.
 */
package com.elnovio.tools.dictionary.security;

import typekey.SystemPermissionType;
import com.elnovio.tools.dictionary.security.roleparsing.Role;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPermissionInfoMap
{
  /**
   * A HashMap keeps no order, so printing re-sorts the values.
   */
  private Map<SystemPermissionType, SystemPermissionInfo> _systemPermissionInfo = new HashMap<SystemPermissionType, SystemPermissionInfo>();
  /**
   * The delimiter, row header and roles are static and read by SystemPermissionInfo.printInfo.
   * Building a second map overwrites them for every instance.
   */
  static String _delimitor = ",";
  static String _rowHeader;
  static List<Role> _roleInfo;
  private String _cvsFileName = "systempermission.csv";

  public SystemPermissionInfoMap(PageInfoMap pageInfoMap, PermissionKeyInfoMap permissionKeyInfoMap, List<Role> roleInfo)
  {
    // The code-sorted order here decides only the insertion order. Output order comes from the
    // comparator used when printing.
    List<SystemPermissionType> permissionKeys = new ArrayList<SystemPermissionType>(SystemPermissionType.TYPE.get().getTypeKeys(true));
    Collections.sort(permissionKeys, new PermissionUsageMapping.TypeKeyCodeComparator());
    // Example: roles Admin and Clerk give "Admin,Clerk,". The trailing delimiter matches the one
    // after each role column in the data rows.
    _rowHeader = generateRowHeader(roleInfo);
    _roleInfo = roleInfo;
    for (SystemPermissionType permission : permissionKeys)
    {
      PermissionKeyInfo[] relatedInfo = permissionKeyInfoMap.getRelatedInfo(permission);
      PageAttributePermissionReference[] pageAttributeReferences = pageInfoMap.getPageAttributeReferences(permission);
      ScreenElementPermissionReference[] screenElements = pageInfoMap.getScreenElementReferences(permission);
      // Uses the same hasPermission test that sets the "x" marks in the CSV row, so the HTML role
      // list and the CSV agree.
      List<Role> roles = new ArrayList<Role>();
      for (Role role : roleInfo)
      {
        if (role.hasPermission(permission))
        {
          roles.add(role);
        }
      }
      _systemPermissionInfo.put(permission, new SystemPermissionInfo(permission, relatedInfo, pageAttributeReferences, screenElements, roles));
    }
  }

  private String generateRowHeader(List<Role> roleInfo)
  {
    StringBuffer sb = new StringBuffer();
    for (Role role : roleInfo)
    {
      sb.append(role.getName()).append(_delimitor);
    }
    return sb.toString();
  }

  public void printSystemPermissionInfo(String dir) throws Exception
  {
    // The path is joined by plain concatenation, so dir must already end with a separator. mkdir
    // creates only this last level, and its result is not checked.
    dir = dir + "systempermissions/";
    new File(dir).mkdir();
    PrintWriter cvsWriter = new PrintWriter(FileUtil.getFileWriter(dir + _cvsFileName));
    // Column order is Name, Description, Code and then one column per role, the same order
    // printInfo appends.
    String cvsHeader = "Name"+_delimitor+"Description"+_delimitor+"Code"+_delimitor+_rowHeader;
    cvsWriter.println(cvsHeader);

    PrintWriter indexWriter = new PrintWriter(FileUtil.getFileWriter(dir + "list.html"));
    indexWriter.println("<html>");
    PermissionUsageMapping.printHeader(indexWriter, "System Permission Info");
    indexWriter.println("<body>");
    PermissionUsageMapping.printIndexLinks(indexWriter);
    List<SystemPermissionInfo> sortedList = new ArrayList<SystemPermissionInfo>(_systemPermissionInfo.values());
    Collections.sort(sortedList, new SystemPermissionInfo.SystemPermissionInfoComparator());
    for (SystemPermissionInfo info : sortedList)
    {
      SystemPermissionType permission = info.getPermission();
      // Retired permissions stay in the map but get neither an index link, an HTML page nor a CSV
      // row.
      if (!permission.isRetired())
      {
        String fileName = PermissionUsageMapping.getHTMLFileForSystemPermission(permission);
        indexWriter.println("<a href=\"" + fileName + "\" target=\"detailFrame\">" + info.getPermission().getCode() + "</a><br>");
        // A new writer is opened for each page, and printInfo closes it. The single CSV writer is
        // shared by all rows and closed only after the loop.
        info.printInfo(new PrintWriter(FileUtil.getFileWriter(dir + fileName)), cvsWriter);
      }
    }

    cvsWriter.flush();
    cvsWriter.close();

    indexWriter.println("</body></html>");
    indexWriter.flush();
    indexWriter.close();
  }

}
