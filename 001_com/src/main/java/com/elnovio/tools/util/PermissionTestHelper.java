/*
 * Writes, for each system permission type key, a role record holding only that permission to the
 * first file and a matching role-privilege record to the second, both as XML element fragments.
 * The two files are filled in step inside one loop, and each privilege refers to its role by the
 * permission code, which is also the role's public id.
 */
package com.elnovio.tools.util;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.IOException;
import java.util.List;

import typekey.SystemPermissionType;

/**
 * Generates all roles with 1 permission, as well as all RolePrivilege with this one permission, with the same relationshipset.
 */

public class PermissionTestHelper {

  public static void main(String args[]) {

    // Exactly two output paths are required; otherwise the usage text is printed and nothing is
    // written.
    if (args.length != 2) {
      System.out.println("Usage is: PermissionTestHelper <role file> <privilegs file>");
      return;
    }

    try (CheckedPrintWriter rolePW = new CheckedPrintWriter(FileUtil.getFileWriter(args[0]));
         CheckedPrintWriter privilegesPW = new CheckedPrintWriter(FileUtil.getFileWriter(args[1]))) {
      List permissions = SystemPermissionType.TYPE.get().getTypeKeys(true);
      for (int i = 0; i < permissions.size(); i++) {
        writeOutRole(rolePW, (SystemPermissionType) permissions.get(i));
        writeOutPrivilege(privilegesPW, (SystemPermissionType) permissions.get(i), i);
      }
      rolePW.flush();
      rolePW.close();

      privilegesPW.flush();
      privilegesPW.close();
    } catch (Exception e) {
      System.out.println("PermissionTestHelper failed");
      e.printStackTrace();
    }

  }

  private static void writeOutRole(CheckedPrintWriter pw, SystemPermissionType permission) throws IOException {
    pw.println("<Role public-id=\"" + permission.getCode() + "\">");
    pw.println("  <description>Just the " + permission.getCode() + " permission</description>");
    pw.println("  <name>Only " + permission.getCode() + "</name>");
    pw.println("</Role>");
  }

  private static void writeOutPrivilege(CheckedPrintWriter pw, SystemPermissionType permission, int i) throws IOException {
    // The list index keeps privilege ids distinct, e.g. the third permission gets "test:2", while
    // every privilege shares the same relationship set.
    pw.println("<RolePrivilege public-id=\"test:" + i + "\">");
    pw.println("  <permission>" + permission.getCode() + "</permission>");
    pw.println("  <relationshipset public-id=\"cc_systemTables:1\" />");
    pw.println("  <role public-id=\"" + permission.getCode() + "\" />");
    pw.println("</RolePrivilege>");
  }
}
