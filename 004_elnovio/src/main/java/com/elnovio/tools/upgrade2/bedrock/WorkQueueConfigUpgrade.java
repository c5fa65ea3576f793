package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Moves work-queues from the config.xml to a seperate file called work-queue.xml.  Also adds the fully qualified class
 * name for the queue class and removes the unnecessary name attribute.
 */
public class WorkQueueConfigUpgrade extends ConfigUpgraderStep {

  static final TPath CONFIG_XML_PATH = TPath.parse("config/config.xml");
  static final String WORK_QUEUE_DIR = "workqueue";
  static final String WORK_QUEUE_FILENAME = "work-queue.xml";
  static final String ALREADY_RUN_MESSAGE =
    "Have new changes to config file, but a work-queue.xml file already exists.  Perform this merge manually.";

  private static final String WORK_QUEUES_ELEMENT_NAME = "work-queues";
  private static final String WORK_QUEUE_ELEMENT_NAME = "work-queue";
  private static final String WORK_QUEUE_CLASS_ATTRIBUTE_NAME = "workQueueClass";
  private static final String WORK_QUEUE_NAME_ATTRIBUTE_NAME = "name";
  private static final String WORKER_ELEMENT_NAME = "worker";

  /**
   * Filled lazily on the first call to getMapOfNameToClassName and never changed after that.
   */
  private static Map<String, String> _mapNameToClassName = null;

  /**
   * Maps a queue's old name attribute to the fully qualified class written into workQueueClass.
   */
  private static Map<String, String> getMapOfNameToClassName() {
    if (_mapNameToClassName == null) {
      Map<String, String> mapNameToClassName = new HashMap<String, String>();
      mapNameToClassName.put("ABGeocode", "com.elnovio.ab.domain.geodata.geocode.ABGeocodeWorkQueue");
      mapNameToClassName.put("ABContactScoring", "com.elnovio.ab.domain.contact.ABContactScoringWorkQueue");
      mapNameToClassName.put("Workflow", "com.elnovio.pl.system.workflow.engine.monitor.WorkflowDistributedWorkQueue");
      mapNameToClassName.put("Geocode", "com.elnovio.pl.domain.geodata.geocode.GeocodeWorkQueue");
      mapNameToClassName.put("ClaimValidation", "com.elnovio.cc.domain.claim.impl.ClaimValidationWorkQueue");
      mapNameToClassName.put("ContactAutoSync", "com.elnovio.pl.system.contactautosync.ContactAutoSyncWorkQueue");
      mapNameToClassName.put("ReviewSync", "com.elnovio.cc.domain.contact.ReviewSyncWorkQueue");

      _mapNameToClassName = Collections.unmodifiableMap(mapNameToClassName);
    }
    return _mapNameToClassName;
  }

  public String getDescription() {
    return "Upgrades work-queue configuration";
  }

  public void executeOnModule(TDirectory module) throws Exception {
    TFile configXml = module.file(CONFIG_XML_PATH);
    // Both log lines appear only when processConfigFile returns true, meaning queues were moved
    // and both files were rewritten.
    if (configXml.exists() && processConfigFile(configXml)) {
      UpgraderLogger.info("In module " + module.name() + " updated " + configXml);
      UpgraderLogger.info("In module " + module.name() + " created " + "config" + "/" + WorkQueueConfigUpgrade.WORK_QUEUE_DIR + "/" +
        WorkQueueConfigUpgrade.WORK_QUEUE_FILENAME
      );
    }
  }

  /**
   * Inspects the config.xml file referenced in the passed-in argument to determine if the old "work-queue" elements are
   * present.  If they are then they are removed from config.xml and a new file "work-queue.xml" is created instead.
   * If the file exists then no changes are made, and this returns false.  If the modifications are made then the fil is
   * resaved and true is returned.
   *
   * @param configFile the config.xml file that we want to perform the operation on
   * @return true if the file has been modified, false otherwise
   */
  boolean processConfigFile(TFile configFile) {
    // Parsing happens outside the try, so anything it throws is not handled by the catch below.
    Document configDoc = XMLUpgradeParser.parse(configFile.toJavaFile(), true);
    TFile newFile = getWorkQueueFileFromConfigFile(configFile);

    try {
      // The workqueue directory is created whether or not config.xml holds any queues.
      newFile.parent().ensureExists();

      Document newDoc = newDocument();

      // The move removes work-queue elements from configDoc in place, so configDoc is written back
      // only when this returns true.
      if (generateNewWorkQueueXmlFromConfig(configDoc, newDoc)) {
        if (newFile.exists()) {
          // Thrown inside the try, so the catch below logs it and false is returned. Neither file
          // is written and an existing work-queue.xml is left as it was.
          throw new RuntimeException(ALREADY_RUN_MESSAGE);
        } else {
          // The new file is written before config.xml is saved without its queues.
          newFile.ensureExists();
          XMLUtil.write(FileUtil.getFileWriter(newFile), newDoc, true);

          configFile.ensureExists();
          XMLUtil.write(FileUtil.getFileWriter(configFile), configDoc, true);

          return true;
        }
      } else {
        if (newFile.exists()) {
          return false;
        } else {
          // With no queues to move, an empty work-queues document is still written. False is
          // returned, so the caller logs nothing for this case.
          XMLUtil.write(FileUtil.getFileWriter(newFile), newDoc, true);
          UpgraderLogger.info("In module " + " created " + "config" + "/" + WorkQueueConfigUpgrade.WORK_QUEUE_DIR + "/" +
            WorkQueueConfigUpgrade.WORK_QUEUE_FILENAME
          );
          return false;
        }
      }
    } catch (Exception e) {
      UpgraderLogger.error("Problem processing config file", e);
    }
    return false;
  }

  /**
   * Returns an empty work-queues root in the work-queue namespace. The newline text node gives the
   * root content so it is not written as an empty element.
   */
  Document newDocument() {
    /*
    <work-queues xmlns="http://elnovio.com/work-queue">
    </work-queues>
    */

    final Document newDoc = XMLUpgradeParser.parse(new StringReader("<work-queues xmlns=\"http://elnovio.com/work-queue\"/>"),
      "WorkQueueConfigUpgrade", false
    );
    newDoc.getDocumentElement().appendChild(newDoc.createTextNode("\n"));
    return newDoc;
  }

  private TFile getWorkQueueFileFromConfigFile(TFile configFile) {
    // For config/config.xml this gives config/workqueue/work-queue.xml.
    return configFile.parent().dir(WORK_QUEUE_DIR).file(WORK_QUEUE_FILENAME);
  }

  /**
   * Moves all the work-queue elements from old to newDoc
   *
   * @param srcNode the old config.xml Node
   * @param newDoc  the new work-queue doc to be generated
   * @return true if the new work-queue doc has children
   */
  boolean generateNewWorkQueueXmlFromConfig(Document srcNode, Document newDoc) {
//move all the work-queues
    if (XMLUpgradeParser.move(srcNode.getDocumentElement(), newDoc.getDocumentElement(), WORK_QUEUE_ELEMENT_NAME)) {
      fixupWorkQueueNodes(newDoc);
      return true;
    }
    return false;
  }

  void fixupWorkQueueNodes(Document newDoc) {
    // This list is live, but the loop only changes attributes and never adds or removes elements,
    // so indexes stay stable.
    NodeList childNodes = newDoc.getElementsByTagName(WORK_QUEUE_ELEMENT_NAME);

    for (int i = 0; i < childNodes.getLength(); i++) {
      Element child = (Element) childNodes.item(i);
      String name = child.getAttribute(WORK_QUEUE_NAME_ATTRIBUTE_NAME);
      // add class to attributes
      String className = getMapOfNameToClassName().get(name);
      if (className != null) {
        child.removeAttribute(WORK_QUEUE_NAME_ATTRIBUTE_NAME);
        child.setAttribute(WORK_QUEUE_CLASS_ATTRIBUTE_NAME, className);
      }

      //validate configs
      NodeList childChildNodes = child.getChildNodes();
      for (int j = 0; j < childChildNodes.getLength(); j++) {
        Node grandChild = childChildNodes.item(j);
        if (grandChild.getNodeType() == Node.ELEMENT_NODE) {
          // Only element children are checked, so whitespace and comments between workers pass.
          // Any other element aborts before either file is written.
          if (!WORKER_ELEMENT_NAME.equals(grandChild.getNodeName())) {
            throw new IllegalArgumentException("Node expected to be named " + WORKER_ELEMENT_NAME + " but was " + grandChild.getNodeName());
          }
        }
      }
    }
  }
}
