package com.elnovio.tools.locale.module.node;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** 
 * This class is created to represent all installation structures (i.e install, uninstall & upgrade nodes) is very similar,
 * except that these nodes vaties in the name or "type" of installation steps.
 */
public abstract class AbstractInstallationNode extends PLXMLNode {

  public static final String MODULE_INSTALL_NAMESPACE = "http://elnovio.com/module/installation";

  private static final XMLChildElementDeclaration<PreInstallNode> PRE_INSTALL_NODE;
  private static final XMLChildElementDeclaration<InstallStepNode> INSTALL_NODE;
  private static final XMLChildElementDeclaration<UpgradeStepNode> UPGRADE_NODE;
  private static final XMLChildElementDeclaration<UninstallStepNode> UNINSTALL_NODE;
  private static final XMLChildElementDeclaration<VerifyNode> VERIFY_NODE;

  static {
    final XMLNodeMetadataBuilder xb = new XMLNodeMetadataBuilder();

    // The pre_install_steps and verify_steps literals must stay equal to the PREINSTALL and VERIFY
    // names in StepType. The other three come from the node classes.
    PRE_INSTALL_NODE = xb.childElement("pre_install_steps", PreInstallNode.class).build();
    INSTALL_NODE = xb.childElement(InstallStepNode.ELEMENT_NAME.getLocalPart(), InstallStepNode.class).build();
    UPGRADE_NODE = xb.childElement(UpgradeStepNode.ELEMENT_NAME.getLocalPart(), UpgradeStepNode.class).build();
    UNINSTALL_NODE = xb.childElement(UninstallStepNode.ELEMENT_NAME.getLocalPart(), UninstallStepNode.class).build();
    VERIFY_NODE = xb.childElement("verify_steps", VerifyNode.class).build();
  }

  public AbstractInstallationNode() {
    super();
  }

  /**
   * Every fromInputStream in this hierarchy passes this list to the parser, so any node class that
   * can appear in an installation document belongs here.
   */
  public static List<Class<? extends PLXMLNode>> getNodeClasses() {
    final List<Class<? extends PLXMLNode>> classes = new ArrayList<Class<? extends PLXMLNode>>();

    classes.add(InstallationNode.class);
    classes.add(UpgradeNode.class);
    classes.add(UninstallNode.class);
    classes.add(PreInstallNode.class);
    classes.add(InstallStepNode.class);
    classes.add(UpgradeStepNode.class);
    classes.add(UninstallStepNode.class);
    classes.add(VerifyNode.class);
    classes.add(RevertNode.class);
    classes.add(StepNode.class);
    classes.add(ArgumentNode.class);
    classes.add(ValueNode.class);

    return classes;
  }

  /**
   * The cast throws ClassCastException if the parsed root is not one of the installation, upgrade
   * or uninstall node classes.
   */
  public static AbstractInstallationNode fromInputStream(InputStream in, String name) {
    return (AbstractInstallationNode) PLXMLParser.parseInputStream(in, name, getNodeClasses());
  }

  /**
   * These getters return the child as-is, with no empty default substituted, unlike
   * AbstractInstallNode. Callers must handle a missing section.
   */
  public PreInstallNode getPreInstallNode() {
    return getChildElement(PRE_INSTALL_NODE);
  }

  public InstallStepNode getInstallNode() {
    return getChildElement(INSTALL_NODE);
  }

  public UpgradeStepNode getUpgradeNode() {
    return getChildElement(UPGRADE_NODE);
  }

  /**
   * This method returns the specific step node for the kind of operation this node represents. For instance, it returns the Install node 
   * for a new installation, and the Upgrade node for an upgrade.
   *
   * @return AbstractInstallNode
   */
  abstract public AbstractInstallNode getOperationNode();

  public UninstallStepNode getUninstallNode() {
    return getChildElement(UNINSTALL_NODE);
  }

  public VerifyNode getVerifyNode() {
    return getChildElement(VERIFY_NODE);
  }
}
