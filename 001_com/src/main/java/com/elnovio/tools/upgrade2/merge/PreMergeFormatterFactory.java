package com.elnovio.tools.upgrade2.merge;

import com.elnovio.tools.upgrade2.merge.format.xml.XmlPreMergeFormatter;
import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlDocumentConfig;
import com.elnovio.tools.upgrade2.merge.premerge.Premerger;
import com.elnovio.tools.upgrade2.merge.premerge.XmlPremerger;

import net.sf.cotta.TFile;

/**
 * Chooses the pre-merge formatter and the automatic merger of a file to merge: XML files (as the
 * file's decider tells them) get the XML ones, other files none (null).
 */
public class PreMergeFormatterFactory {

  public PreMergeFormatter getFormatter(MergeFileInfo info) {
    return isXml(info) ? new XmlPreMergeFormatter(XmlDocumentConfig.create()) : null;
  }

  public Premerger getMerger(MergeFileInfo info) {
    return isXml(info) ? new XmlPremerger(XmlDocumentConfig.create()) : null;
  }

  /** Whether each of the file's versions that exists is XML. */
  private static boolean isXml(MergeFileInfo info) {
    boolean any = false;
    for (TFile file : new TFile[] {info.getOldBaseFile(), info.getNewBaseFile(), info.getOldCustFile()}) {
      if (file != null && file.exists()) {
        if (!info.getMergeableDecider().isXmlFile(file)) {
          return false;
        }
        any = true;
      }
    }
    return any;
  }
}
