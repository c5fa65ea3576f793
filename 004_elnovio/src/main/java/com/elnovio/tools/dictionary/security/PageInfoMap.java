/*
 * Reads every page definition file supplied by the security dictionary loader and indexes each
 * page by its id. It records which page attributes and screen elements refer to each permission
 * key or system permission, and writes one HTML file per page plus a sorted index. The constructor
 * parses all files eagerly with one reused DOM parser and feeds each document to findPermissions,
 * which fills _pageUsageMap and both reference maps. The lookup and print methods only read that
 * state afterwards. Any parse failure stops construction, and the exception names the failing
 * file.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.security.PermissionKeys;
import typekey.SystemPermissionType;
import com.elnovio.util.FileUtil;

import gw.lang.parser.exceptions.ParseException;
import gw.util.StreamUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PageInfoMap {
  /**
   * Maps a page id to its usage. A later page whose id is already present replaces the earlier
   * entry here, but the references of both pages stay in the reference maps.
   */
  private Map<String, PagePermissionUsage> _pageUsageMap = new HashMap<String, PagePermissionUsage>();
  private PermissionReferenceMap<PageAttributePermissionReference> _pageReferences = new PermissionReferenceMap<PageAttributePermissionReference>();
  private PermissionReferenceMap<ScreenElementPermissionReference> _elementReferences = new PermissionReferenceMap<ScreenElementPermissionReference>();

  public PageInfoMap() {
    List<File> files = new SecurityDictionaryPCFFileLoader().getFiles();

    DOMParser parser = new DOMParser();
    // Do not resolve external entities while reading the page files
    try {
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e) {
      throw new RuntimeException(e);
    }
    // The same parser is reused, so getDocument must be read right after each parse, before the
    // next file replaces the document.
    for (File file : files) {
      try {
        Reader reader = FileUtil.getFileReader(file);
        try {
          parser.parse(new InputSource( reader ));

          Document document = parser.getDocument();
          findPermissions(document, file.getName());
        }
        finally {
          StreamUtil.close(reader);
        }
      }
      catch (Exception e) {
        throw new RuntimeException("Error parsing file: "+file.getName(), e);
      }
    }
  }


  private void findPermissions(Node node, String name) throws ParseException {
    // Only the document node (no parent) and the root element (no grandparent) are descended, so
    // each element child of the root is treated as a page. For Document > root > page, the page's
    // grandparent is the document, so the page takes the else branch and its own children are not
    // walked here.
    if (node.getParentNode() == null || node.getParentNode().getParentNode() == null) {
      for (int i = 0; i < node.getChildNodes().getLength(); i++) {
        Node child = node.getChildNodes().item(i);
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          findPermissions(child, name);
        }
      }
    } else {
      // Only the file name is passed where the usage expects a file and line number.
      PagePermissionUsage pageInfo = new PagePermissionUsage(node, name);
      Node id = (node.getAttributes().getNamedItem("id"));
      // Elements without an id, and EntryPoint elements, are neither indexed nor scanned for
      // references.
      if (id != null && !node.getNodeName().equalsIgnoreCase("EntryPoint")) {
        _pageUsageMap.put(id.getNodeValue(), pageInfo);
        pageInfo.mapPageReferences(_pageReferences);
        pageInfo.mapElementReferences(_elementReferences);
      }
    }
  }

  public void printPageMapping(String rootDir) throws Exception {
    String dir = rootDir + "pages/";
    // rootDir must end with a separator and must already exist, because mkdir creates only the
    // last directory level.
    new File(dir).mkdir();
    PrintWriter indexWriter = new PrintWriter(FileUtil.getFileWriter(dir + "list.html"));

    try {
      indexWriter.println("<html>");
      PermissionUsageMapping.printHeader(indexWriter, "Page Info");
      indexWriter.println("<body>");
      PermissionUsageMapping.printIndexLinks(indexWriter);

      // Sorted case-insensitively, so the index lists pages alphabetically regardless of case.
      ArrayList<String> keyList = new ArrayList<String>(_pageUsageMap.keySet());
      Collections.sort(keyList, new Comparator<String>() {
        public int compare(String o1, String o2) {
          return o1.compareToIgnoreCase(o2);
        }
      });

      for (String pageName : keyList) {
        String fileName = PermissionUsageMapping.getHTMLFileForPage(pageName);
        indexWriter.println("<a href=\"" + fileName + "\" target=\"detailFrame\">" + pageName + "</a><br>");
        File outFile = new File(dir + fileName);

        PrintWriter pw = new PrintWriter(FileUtil.getFileWriter(outFile));
        _pageUsageMap.get(pageName).writePageInfo(pw);

        pw.flush();
        pw.close();
      }
      indexWriter.println("</body></html>");
    }
    finally {
      StreamUtil.close(indexWriter);
    }
  }

  public PageAttributePermissionReference[] getPageAttributeReferences(PermissionKeys.PermissionKey key) {
    List<PageAttributePermissionReference> references = _pageReferences.getReferences(key);
    // Collections.sort is stable and this comparator looks only at page names, so several
    // attributes of one page keep their insertion order.
    Collections.sort(references, new PageAttributePermissionReference.PageAttributePermissionReferenceComparator());
    return references.toArray(new PageAttributePermissionReference[references.size()]);
  }

  public ScreenElementPermissionReference[] getScreenElementReferences(PermissionKeys.PermissionKey key) {
    List<ScreenElementPermissionReference> references = _elementReferences.getReferences(key);
    Collections.sort(references, new ScreenElementPermissionReference.ScreenElementPermissionReferenceComparator());
    return references.toArray(new ScreenElementPermissionReference[references.size()]);
  }

  public PageAttributePermissionReference[] getPageAttributeReferences(SystemPermissionType permission) {
    List<PageAttributePermissionReference> references = _pageReferences.getReferences(permission);
    Collections.sort(references, new PageAttributePermissionReference.PageAttributePermissionReferenceComparator());
    return references.toArray(new PageAttributePermissionReference[references.size()]);
  }

  public ScreenElementPermissionReference[] getScreenElementReferences(SystemPermissionType permission) {
    List<ScreenElementPermissionReference> references = _elementReferences.getReferences(permission);
    Collections.sort(references, new ScreenElementPermissionReference.ScreenElementPermissionReferenceComparator());
    return references.toArray(new ScreenElementPermissionReference[references.size()]);
  }

}
