package com.elnovio.tools.locale.module.node;

import com.elnovio.tools.locale.module.change.StepType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/** 
 * This class is created to represent all step type structures (i.e install_steps, revert_steps, upgrade_steps & uninstall_steps nodes) is very similar,
 * except that these nodes vaties in the name or "type" of steps.
 */
public abstract class AbstractInstallNode extends PLXMLNode {

  public static final String MODULE_INSTALL_NAMESPACE = "http://elnovio.com/module/installation";

  public static final XMLChildListDeclaration<StepNode> STEPS;
  public static final XMLChildElementDeclaration<RevertNode> REVERT;

  static {
    final XMLNodeMetadataBuilder xb = new XMLNodeMetadataBuilder();

    // Step children are matched by StepNode's local name, so renaming that element changes what is
    // read here.
    STEPS = xb.childList(StepNode.ELEMENT_NAME.getLocalPart(), StepNode.class).build();
    REVERT = xb.childElement("revert_steps", RevertNode.class).build();
  }

  public AbstractInstallNode() {
    super();
  }

  public abstract QName getDefaultQName();

  public abstract StepType getStepType();

  /**
   * Never returns null. A missing step list gives a new empty list that is not attached to this
   * node, so adding to it does not change the document.
   */
  public List<StepNode> getStepNode() {
    return (getChildList(STEPS) == null) ? new ArrayList<StepNode>() : getChildList(STEPS);
  }

  /**
   * A missing revert_steps child gives a new, detached RevertNode with no steps, so callers need
   * no null check.
   */
  public RevertNode getRevertNode() {
    return (getChildElement(REVERT) == null) ? new RevertNode() : getChildElement(REVERT);
  }

}
