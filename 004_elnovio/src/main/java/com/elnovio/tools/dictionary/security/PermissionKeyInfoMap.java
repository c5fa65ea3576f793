/*
 * Builds an index of permission-key details when constructed, using the application's registered
 * permission keys and the page references held by a PageInfoMap, then writes that index out as
 * HTML. The constructor puts the same PermissionKeyInfo objects into two structures: a per-type
 * list used for per-type output, and a flat list that getRelatedInfo searches.
 * printPermissionKeysInfo writes a keys folder holding a navigation list, a summary page and one
 * detail page per key. It visits types in short-name order and, within each type, keys in their
 * natural order, through printPermissionClassInfo.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import typekey.SystemPermissionType;
import com.elnovio.util.FileUtil;

import gw.lang.reflect.IType;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionKeyInfoMap {
  // Map from type to permission key info
  private Map<IType, List<PermissionKeyInfo>> _permissionKeyInfoByTypeMap =
      new HashMap<IType, List<PermissionKeyInfo>>();
  /**
   * Every info in the per-type map is also stored here, in construction order; getRelatedInfo
   * scans it linearly.
   */
  private List<PermissionKeyInfo> _allKeyInfo = new ArrayList<PermissionKeyInfo>();

  public PermissionKeyInfoMap( PageInfoMap pageInfoMap ) {
    Iterator iter = PLDependencies.getApplicationPermissionKeys().iterateAllPermissionKeys();
    while( iter.hasNext() ) {
      PermissionKeys keys = (PermissionKeys)iter.next();
      Collection allKeys = keys.getAllKeys();
      // Sets with no keys are skipped so that firstKey below always exists; such a set adds no
      // entry to the per-type map.
      if( allKeys.isEmpty() ) {
        continue;
      }

      PermissionKeys.PermissionKey firstKey = (PermissionKeys.PermissionKey) allKeys.iterator().next();

      List<PermissionKeyInfo> keyInfoList = new ArrayList<PermissionKeyInfo>();
      // The list is registered before it is filled, so a type whose keys all lack a handler still
      // appears with an empty list and gets a heading and an empty table in the summary.
      _permissionKeyInfoByTypeMap.put( firstKey.getObjectType(), keyInfoList );
      for (Object allKey : allKeys) {
        PermissionKeys.PermissionKey key = (PermissionKeys.PermissionKey) allKey;
        PermissionHandler handler = null;
        try {
          // The security handler is looked up by the first key's object type for every key in the
          // set, and is then asked for the handler of this particular key; the cast passes through
          // Object to reach AbstractSecurityHandler.
          handler = ((AbstractSecurityHandler) (Object) PLDependencies.getSecurityHandlerMap()
              .getSecurityHandler(firstKey.getObjectType())).getPermissionHandler(key);

        } catch (IllegalArgumentException e) {
          // An IllegalArgumentException is reported on the console and leaves handler null, so
          // this key is skipped and the build continues.
          System.out.println(PLDisplayKeys.Java_Dictionary_Security_PermissionMap_Error_NoHandler.localize(key));
        }

        // Only keys with a handler get an info object, which pulls its page attribute and screen
        // element references from the page map.
        if( handler != null ) {
          PageAttributePermissionReference[] pageAttributeReferences = pageInfoMap.getPageAttributeReferences(key);
          ScreenElementPermissionReference[] elementReferences = pageInfoMap.getScreenElementReferences(key);

          PermissionKeyInfo info = new PermissionKeyInfo( key, handler, pageAttributeReferences, elementReferences );
          keyInfoList.add(info);
          _allKeyInfo.add(info);
        }
      }
    }
  }

  /**
   * Returns a new array, possibly empty, of every collected info whose relatesToSystemPermission
   * accepts the permission, in construction order.
   */
  public PermissionKeyInfo[] getRelatedInfo( SystemPermissionType permission ) {
    List<PermissionKeyInfo> relatedList = new ArrayList<PermissionKeyInfo>();
    for (PermissionKeyInfo info : _allKeyInfo) {
      if( info.relatesToSystemPermission( permission ) ) {
          relatedList.add(info);
      }
    }

    return relatedList.toArray(new PermissionKeyInfo[relatedList.size()]);
  }

  public void printPermissionKeysInfo(String dir) throws Exception {
    // dir must already end with a separator, since the subfolder name is appended directly; for
    // example out/ gives out/keys/list.html. mkdir creates only the last level, so the parent must
    // exist, which printMapping ensures by creating the root first.
    dir += "keys/";
    new File(dir).mkdir();
    PrintWriter indexWriter =
                              new PrintWriter(FileUtil.getFileWriter(dir + "list.html"));
    indexWriter.println("<html>");
    PermissionUsageMapping.printHeader(indexWriter,
                                       PLDisplayKeys.Java_Dictionary_Security_PermissionMap_Title.localize());
    indexWriter.println("<body>");
    PermissionUsageMapping.printIndexLinks(indexWriter);
    PrintWriter summaryWriter =
                                new PrintWriter(FileUtil.getFileWriter(dir + "summary.html"));
    summaryWriter.println("<html>");
    PermissionUsageMapping.printHeader(summaryWriter,
                                       PLDisplayKeys.Java_Dictionary_Security_PermissionMap_SummaryTitle.localize());
    summaryWriter.println("<body>");
    // The summary link is written before the per-type loop so that it heads the navigation list.
    indexWriter.println("<a href=\"summary.html\" target=\"detailFrame\">Summary</a><p/>");

    ArrayList<IType> keyClassList = new ArrayList<IType>(_permissionKeyInfoByTypeMap.keySet());
    // Types are ordered case-insensitively by short class name, matching the headings printed for
    // each type.
    Collections.sort(keyClassList, new PermissionUsageMapping.IntrinsicTypeComparator());

    for (IType type : keyClassList) {
        printPermissionClassInfo(indexWriter, summaryWriter, type, dir);
    }

    // Both writers stay open through the loop because each type adds to both; they are closed only
    // after all types are written.
    indexWriter.println("</body></html>");
    indexWriter.flush();
    indexWriter.close();

    summaryWriter.println("</body></html>");
    summaryWriter.flush();
    summaryWriter.close();

  }

  private void printPermissionClassInfo(PrintWriter indexWriter, PrintWriter summaryWriter, IType type, String dir) throws Exception {
    // The heading is the type name after its last dot; when there is no dot, lastIndexOf gives -1
    // and the whole name is used.
    summaryWriter.println("<h3>" + type.getName().substring(type.getName().lastIndexOf('.') + 1) + "</h3>");

    summaryWriter.println("<table>");
    summaryWriter.println("<tr><th>" + PLDisplayKeys.Java_Dictionary_Security_PermissionMap_Summary_Name.localize() +
      "</th><th>" + PLDisplayKeys.Java_Dictionary_Security_PermissionMap_Summary_ObjectBased.localize() +
      "</th><th>" + PLDisplayKeys.Java_Dictionary_Security_PermissionMap_Summary_Desc.localize() +
      "</th></tr>");

    List<PermissionKeyInfo> keyList = _permissionKeyInfoByTypeMap.get(type);
    // Sorts the stored list in place, so the map's list keeps this order afterwards; this relies
    // on PermissionKeyInfo being Comparable.
    Collections.sort(keyList);

    for (PermissionKeyInfo keyInfo : keyList) {
      // The same name is used for the index link and for the file written below, so the two always
      // match.
      String fileName = PermissionUsageMapping.getHTMLFileForPermissionKey(keyInfo.getKey());

      indexWriter.println("<a href=\"" + fileName + "\" target=\"detailFrame\">" +
                          keyInfo.getKey() + "</a><br>");

      keyInfo.printSummaryInfo(summaryWriter);

      File outFile = new File(dir + fileName);
      PrintWriter pw = new PrintWriter(FileUtil.getFileWriter(outFile));
      keyInfo.writePermissionKey(pw);
      pw.flush();
      pw.close();
    }

    summaryWriter.println("</table>");
  }
}
