package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.pl.util.FileUtil;

import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An upgrade step that modifies the Work Queue configuration file
 * (i.e. config/workqueue/work-queue.xml)
 * to migrate it to the new schema.
 */
public class UpgradeWorkQueueConfigXmlUpgraderStep extends ConfigUpgraderStep {
  /**
   * This path is resolved against each module's root.
   */
  private static final TPath WORK_QUEUE_XML_PATH = TPath.parse("config/workqueue/work-queue.xml");
  private static final String WORK_QUEUE_ELEMENT_NAME = "work-queue";
  private static final String WORKER_ELEMENT_NAME = "worker";
  private static final String MIN_POLL_INTERVAL_ATTR_NAME = "minpollinterval";
  private static final String CHECK_IN_AFTER_ERROR_ATTR_NAME = "checkInAfterError";
  private static final String RETRY_INTERVAL_ATTR_NAME = "retryInterval";
  private static final String PROGRESS_INTERVAL_ATTR_NAME = "progressinterval";
  private static final String ORPHANS_FIRST_ATTR_NAME = "orphansfirst";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    processConfigFile(module, module.file(WORK_QUEUE_XML_PATH));
  }

  private void processConfigFile(TDirectory module, TFile workQueueXml) throws IOException {
    // We modify the XML file only if it's present.
    if (workQueueXml.exists()) {
      UpgraderLogger.info("In module " + module.name() + " processing " + workQueueXml.path());
      Document configDoc = XMLUpgradeParser.parse(workQueueXml.toJavaFile(), true);
      upgradeWorkQueueConfig(configDoc);
      workQueueXml.ensureExists();
      // The whole document is written back, even when no attribute changed.
      XMLUtil.write(FileUtil.getFileWriter(workQueueXml), configDoc, true);
      UpgraderLogger.info("In module " + module.name() + " updated " + workQueueXml.path());
    }
  }

  /**
   * getElementsByTagName matches at any depth, so nested worker elements under a work-queue are
   * upgraded as well. Running this step twice gives the same result: retryInterval is already set
   * the second time, and removing an absent attribute changes nothing.
   */
  void upgradeWorkQueueConfig(Document configDoc) {
    NodeList workQueueElementList = configDoc.getElementsByTagName(WORK_QUEUE_ELEMENT_NAME);
    for (int i = 0; i < workQueueElementList.getLength(); i++) {
      Element workQueueElement = (Element) workQueueElementList.item(i);
      upgradeWorkQueueElement(workQueueElement);

      NodeList workerElementList = workQueueElement.getElementsByTagName(WORKER_ELEMENT_NAME);
      for (int j = 0; j < workerElementList.getLength(); j++) {
        upgradeWorkerElement((Element) workerElementList.item(j));
      }
    }
  }

  private void upgradeWorkQueueElement(Element workQueueElement) {
    // Set the new attribute to something reasonable if it is missing.  If missing, and old property checkInAfterError
    // is true, it means the queue wants to check in immediately, so set retryInterval to 0.  If missing, and either old
    // property checkInAfterError is not present, or checkInAfterError is false, use the progressinterval instead.
    if (workQueueElement.getAttribute(RETRY_INTERVAL_ATTR_NAME).isEmpty()) {
      // The comparison ignores case, so "TRUE" counts as true. Any other value, including absent,
      // falls through to progressinterval.
      if ("true".equalsIgnoreCase(workQueueElement.getAttribute(CHECK_IN_AFTER_ERROR_ATTR_NAME))) {
        workQueueElement.setAttribute(RETRY_INTERVAL_ATTR_NAME, "0");
      } else {
        // If progressinterval is absent too, retryInterval is set to "". Example:
        // progressinterval="600000" gives retryInterval="600000".
        workQueueElement.setAttribute(RETRY_INTERVAL_ATTR_NAME, workQueueElement.getAttribute(PROGRESS_INTERVAL_ATTR_NAME));
      }
    }

    // Remove old obsolete property
    workQueueElement.removeAttribute(CHECK_IN_AFTER_ERROR_ATTR_NAME); 
  }

  private void upgradeWorkerElement(Element workerElement) {
    // Remove old obsolete properties
    workerElement.removeAttribute(MIN_POLL_INTERVAL_ATTR_NAME);       
    workerElement.removeAttribute(ORPHANS_FIRST_ATTR_NAME);   
  }

  @Override
  public String getDescription() {
    return "Upgrades work-queue.xml.";
  }
}
