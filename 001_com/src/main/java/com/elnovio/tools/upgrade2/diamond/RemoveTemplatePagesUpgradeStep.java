/*
 * Deletes <TemplatePage> elements from .pcf files under each module's config/web/pcf, then removes
 * <EntryPoint> elements whose location names a removed page. executeOnModule rewrites the files
 * that held template pages and records, per page id, which files hold entry points; both records
 * live on the step instance across modules. afterStep reopens the recorded files and strips the
 * matching entry points. A file left with no children is deleted rather than saved.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.web.schema.v4.EntryPointNode;
import com.elnovio.pl.web.schema.v4.TemplatePageNode;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.api.system.PLLoggerCategory;
import gw.pl.file.DirectoryTreeVisitor;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class RemoveTemplatePagesUpgradeStep extends ConfigUpgraderStep {
  private static final String PCF_CONFIG_DIR = "config/web/pcf";
  private static final String PCF_EXT = "pcf";
  private static final String TEMPLATE_PAGE_NODE = "TemplatePage";
  private static final String ENTRY_POINT_NODE = "EntryPoint";

  /**
   * Ids of removed template pages; the TreeSet keeps them sorted and unique, so afterStep handles
   * each id once.
   */
  private final Set<String> _removedLocations = new TreeSet<>();
  /**
   * Maps a page id to each file holding an EntryPoint that names it. The list multimap keeps
   * duplicates, so a file with two such entry points is revisited, which is harmless because the
   * second pass finds nothing left to remove.
   */
  private final Multimap<String, TFile> _entryPointFileByLocation = ArrayListMultimap.create();

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory pcfDir = module.dir(PCF_CONFIG_DIR);
    if (!pcfDir.exists()) {
      return;
    }
    
    pcfDir.visit(new DirectoryTreeVisitor() {
      @Override
      protected void run(TFile file) throws TIoException {
        if (!file.extname().equals(PCF_EXT)) {
          return;
        }
        try {
          processFile(file);
        } catch (Exception e) {
          // A failure in one file is logged and only that file is skipped, so the rest of the
          // module is still processed.
          PLLoggerCategory.CONFIG.warn("Exception occured on processing: {}. The file will be skipped.", file.toPathString(), e);
        }
      }
    });
  }

  private void processFile(TFile file) throws TIoException {
    PLXMLNode topNode = parsePcf(file);
    if (topNode == null) {
      return;
    }

    boolean modified = false;
    // Iterates over a copy because processTemplatePage removes nodes from these children during
    // the loop; only direct children of the root are examined.
    for (PLXMLNode node : new ArrayList<PLXMLNode>(topNode.getChildren())) {
      switch (node.getElementName()) {
        case TEMPLATE_PAGE_NODE: {
          processTemplatePage(node);
          modified = true;
          break;
        }
        case ENTRY_POINT_NODE: {
          processEntryPoint(node, file);
          break;
        }
      }
    }

    if (modified) {
      saveUpdatedPcf(file, topNode);
    }
  }

  private PLXMLNode parsePcf(TFile file) throws TIoException {
    String content = file.load();
    // Cheap text check: files mentioning neither element name are not parsed, and the null return
    // tells callers to skip them.
    if (!content.contains(TEMPLATE_PAGE_NODE) && !content.contains(ENTRY_POINT_NODE)) {
      return null;
    }

    PLXMLParser<PLXMLNode> parser = new PLXMLParser<>((XMLNodeFactory) BasicXMLNodeFactory.INSTANCE);
    return parser.parseString(content, file.toPathString());
  }

  private void processTemplatePage(PLXMLNode node) {
    String id = node.getAttributeValue(TemplatePageNode.ID);
    if (id != null) {
      _removedLocations.add(id);
    }

    PLLoggerCategory.CONFIG.info("<TemplatePage> is not supported anymore, remove templage page with id: {}.", id);
    node.getParent().removeChildElement(node);
  }

  private void processEntryPoint(PLXMLNode node, TFile file) {
    final String pageId = extractPageIdFromLocation(node);
    if (pageId != null) {
      _entryPointFileByLocation.put(pageId, file);
    }
  }

  private String extractPageIdFromLocation(PLXMLNode node) {
    String location = node.getAttributeValue(EntryPointNode.LOCATION);
    if (location == null) {
      return null;
    }

    // The page id is the text before the first '(', e.g. location "MyPage(claim)" gives "MyPage";
    // a location without '(' yields null and is never recorded.
    int parenIndex = location.indexOf('(');
    if (parenIndex == -1) {
      return null;
    }

    return location.substring(0, parenIndex);
  }

  @Override
  public void afterStep() throws Exception {
    for (final String location : _removedLocations) {
      Collection<TFile> entryPointFiles = _entryPointFileByLocation.get(location);
      for (TFile file : entryPointFiles) {
        // The file may already be gone, for example deleted because removing its template pages
        // left it empty.
        if (!file.exists()) {
          continue;
        }
        PLXMLNode topNode = parsePcf(file);
        if (topNode == null) {
          continue;
        }

        List<PLXMLNode> nodesToRemove = topNode.findAll(new XMLNodePredicate<PLXMLNode>() {
          @Override
          public boolean accept(PLXMLNode node) {
            return node.getElementName().equals(ENTRY_POINT_NODE)
              && Objects.equals(extractPageIdFromLocation(node), location);
          }
        });
        if (nodesToRemove.isEmpty()) {
          continue;
        }

        for (PLXMLNode node : nodesToRemove) {
          PLLoggerCategory.CONFIG.info("Remove reference on TemplatePage: {} from {}.", location, file.name());
          topNode.removeChildElement(node);
        }

        saveUpdatedPcf(file, topNode);
      }
    }

    super.afterStep();
  }

  private void saveUpdatedPcf(TFile file, PLXMLNode topNode) throws TIoException {
    // Saving a root with no children would leave an empty PCF, so the file is deleted instead; a
    // failed delete is only logged.
    if (topNode.getChildren().isEmpty()) {
      // Remove empty PCFs.
      try {
        file.delete();
      } catch (TIoException e) {
        PLLoggerCategory.CONFIG.warn("Unable to delete file: {}.", file.toPathString());
      }
    } else {
      String newContent = topNode.asFormattedUTFString();
      file.save(newContent);
    }
  }

  @Override
  public String getDescription() {
    return "Remove PCF Files with <TemplatePage> element" +
      " and <EntryPoint> elements referencing them";
  }
}
