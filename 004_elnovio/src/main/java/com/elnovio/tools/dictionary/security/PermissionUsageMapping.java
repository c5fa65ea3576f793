/*
 * Drives the HTML security output. The constructor loads roles and builds the page, permission key
 * and system permission maps; printMapping writes the frameset index plus the pages, keys, system
 * permissions and roles folders under one root. Construction order matters because each map
 * receives the ones built before it. The static helpers give every part of the output shared file
 * names, cross-folder links, navigation links and the page head, so a link written in one folder
 * resolves to a file written by another.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.security.PermissionKeys;
import typekey.SystemPermissionType;
import com.elnovio.tools.dictionary.security.roleparsing.Role;
import com.elnovio.tools.dictionary.security.roleparsing.RoleParser;
import com.elnovio.tools.dictionary.security.roleparsing.RolePrivilegeImport;
import com.elnovio.tools.dictionary.security.roleparsing.RolePrivilegeParser;
import com.elnovio.util.FileUtil;

import gw.entity.TypeKey;
import gw.lang.reflect.IType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ClassUtils;

public class PermissionUsageMapping {

  private PageInfoMap _pageInfoMap;
  private PermissionKeyInfoMap _permissionKeyInfoMap;
  private SystemPermissionInfoMap _systemPermissionInfoMap;
  private List<Role> _roleInfo;

  public PermissionUsageMapping() throws Exception {
    // Read in the security stuff
    readRoleInfo();

    _pageInfoMap = new PageInfoMap();
    _permissionKeyInfoMap = new PermissionKeyInfoMap( _pageInfoMap );
    // Built last because it takes the page map, the key map and the sorted roles with their
    // privileges already attached.
    _systemPermissionInfoMap = new SystemPermissionInfoMap( _pageInfoMap, _permissionKeyInfoMap, _roleInfo );
  }

  private void readRoleInfo() {
    // The privilege import is parsed before the roles so that each role can be given its
    // privileges by public ID below.
    RolePrivilegeImport roleImport = RolePrivilegeParser.parse();
    _roleInfo = RoleParser.parse();

    // Sort the roles by name and attach their privileges from the role privilege import
    Collections.sort(_roleInfo, new Comparator<Role>() {
      public int compare(Role o1, Role o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    });
    // Each role gets whatever the import holds for its public ID; the lookup result is passed
    // through unchanged.
    for (Role role : _roleInfo) {
      role.setPrivileges(roleImport.getRolePrivilegesByPublicID(role.getPublicID()));
    }
  }

  public void printMapping( String rootDir ) throws Exception {
    // mkdirs creates the whole root path, which the writers below need because each creates only
    // its own last-level folder with mkdir.
    new File(rootDir).mkdirs();

    printMainIndex(rootDir); // index.html
    _pageInfoMap.printPageMapping(rootDir); // /pages
    _permissionKeyInfoMap.printPermissionKeysInfo(rootDir); // /keys
    _systemPermissionInfoMap.printSystemPermissionInfo(rootDir); // /systempermissions
    printRoleInfo(rootDir); // /roles
  }

  private void printMainIndex(String dir) throws Exception {
    // Basic frameset
    PrintWriter pw =
             new PrintWriter(FileUtil.getFileWriter(dir + "index.html"));
    pw.println("<HTML>");
    printHeader(pw, "Security Information");
    // The left navFrame starts on the key list; detailFrame starts empty and is the target of
    // every detail link.
    pw.print("<FRAMESET cols=\"20%,80%\">\n" +
             "<FRAME src=\"keys/list.html\" name=\"navFrame\">\n" +
             "<FRAME name=\"detailFrame\">\n" +
             "</FRAMESET>\n" +
             "</HTML>");
    pw.flush();
    pw.close();
  }

  private void printRoleInfo(String dir) throws Exception {
    dir += "roles/";
    new File(dir).mkdir();

    // Print the index, and print each role
    PrintWriter indexWriter =
                              new PrintWriter(FileUtil.getFileWriter(dir + "list.html"));
    indexWriter.println("<html>");
    printHeader(indexWriter, "Role Info");
    indexWriter.println("<body>");
    printIndexLinks(indexWriter);

    for (Role info : _roleInfo) {
      // The file name is the role's public ID, the same name getLinkToRole builds, so links from
      // other folders find this page.
      String fileName = getHTMLFileForRole(info);

      indexWriter.println("<a href=\"" + fileName + "\" target=\"detailFrame\">" +
                          info.getName() + "</a><br>");

      info.printRoleInfo(new PrintWriter(FileUtil.getFileWriter(dir + fileName)));
    }
    indexWriter.println("</body></html>");
    indexWriter.flush();
    indexWriter.close();
  }

  /**
   * Written into each folder's list page; the links go up one level and target navFrame, so they
   * swap the navigation column while the detail frame stays as it is.
   */
  public static void printIndexLinks(PrintWriter indexWriter) {
    indexWriter.println("<a href=\"../keys/list.html\" target=\"navFrame\">Application Permission Keys</a><br/>");
    indexWriter.println("<a href=\"../pages/list.html\" target=\"navFrame\">Pages</a><br/>");
    indexWriter.println("<a href=\"../systempermissions/list.html\" target=\"navFrame\">System Permissions</a><br/>");
    indexWriter.println("<a href=\"../roles/list.html\" target=\"navFrame\">Roles</a><br/>");
    indexWriter.println("<p/>");
  }

  public static String getLinkToSystemPermission( SystemPermissionType permission ) {
    return "<a href=\"../systempermissions/" + getHTMLFileForSystemPermission(permission) + "\" target=\"detailFrame\">" +
           permission.getCode() + "</a>";
  }

  /**
   * These relative links assume the calling page sits in a sibling folder one level below the
   * root, as every detail page does.
   */
  public static String getLinkToPermissionKey( PermissionKeys.PermissionKey key ) {
    return "<a href=\"../keys/" + getHTMLFileForPermissionKey(key) + "\" target=\"detailFrame\">" +
           key + "</a>";
  }

  public static String getLinkToRole( Role role ) {
    return "<a href=\"../roles/" + getHTMLFileForRole(role) + "\" target=\"detailFrame\">" + role.getName() + "</a>";
  }

  public static String getLinkToPage( String pageName ) {
    return "<a href=\"../pages/" + getHTMLFileForPage(pageName) +"\" target=\"detailFrame\">" + pageName + "</a>";
  }

  public static String getHTMLFileForPermissionKey( PermissionKeys.PermissionKey key ) {
    // Keeps only the type name after its last dot; for example a key of type com.x.Account with
    // permission edit becomes Account_edit.html.
    return key.getObjectType().getName().substring( key.getObjectType().getName().lastIndexOf('.') + 1 ) + "_" + key.getPermission() + ".html";
  }

  public static String getHTMLFileForPage( String pageName ) {
    return pageName + ".html";
  }

  public static String getHTMLFileForSystemPermission( SystemPermissionType permission ) {
    return permission.getCode() + ".html";
  }

  public static String getHTMLFileForRole( Role role ) {
    return role.getPublicID() + ".html";
  }

  /**
   * Compares only the short class name, ignoring case, so types from different packages with the
   * same short name compare equal.
   */
  public static class IntrinsicTypeComparator implements Comparator<IType> {
    public int compare(IType o1, IType o2) {
      String className1 = ClassUtils.getShortClassName(o1.getName());
      String className2 = ClassUtils.getShortClassName(o2.getName());

      return className1.compareToIgnoreCase(className2);
    }
  }

  public static class TypeKeyCodeComparator implements Comparator<TypeKey> {
    public int compare(TypeKey o1, TypeKey o2) {
      return o1.getCode().compareToIgnoreCase(o2.getCode());
    }
  }

  /**
   * Takes any Appendable so PrintWriters and other builders can share it; it writes only the head
   * element, leaving html and body to the caller.
   */
  static void printHeader(Appendable out, String title) throws IOException {
    out.append("<head>").append(newLine());
    out.append("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>").append(newLine());
    out.append("  <title>").append(title).append("</title>").append(newLine());
    out.append("</head>");
  }

  private static String newLine() {
    // Uses the platform line separator from commons-io rather than a fixed newline.
    return IOUtils.LINE_SEPARATOR;
  }

}
