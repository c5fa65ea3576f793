// Stands in for the platform's array element (elements of the arrayentity entity, whose arrayfield
// foreign key points back) and onetoone element (one element of the fkentity entity, whose
// linkField points back). Neither is a column of the owner's table.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class ArrayNode extends FieldNodeBase implements IArrayNode {
  private final boolean _oneToOne;
  private final String _targetEntityName;
  private final String _arrayField;
  private final boolean _triggersValidation;

  public ArrayNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _oneToOne = "onetoone".equals(XmlElements.name(element));
    _targetEntityName = XmlElements.attr(element, _oneToOne ? "fkentity" : "arrayentity");
    _arrayField = XmlElements.attr(element, _oneToOne ? "linkField" : "arrayfield");
    _triggersValidation = XmlElements.flag(element, "triggersValidation", false);
  }

  protected boolean isStoredInColumn() {
    return false;
  }

  public EntityNodeBase getTargetEntity() {
    return getOwner().getLoader().getEntity(_targetEntityName);
  }

  public String getArrayField() {
    return _arrayField;
  }

  public boolean isTriggersValidation() {
    return _triggersValidation;
  }

  public boolean isOneToOneArray() {
    return _oneToOne;
  }

  /** The name of the entity of its elements. */
  public String getArrayEntity() {
    return _targetEntityName;
  }

  public boolean isCollection() {
    return this instanceof CollectionNode;
  }

  public CollectionNode asCollection() {
    return (CollectionNode) this;
  }

  public boolean isEffDated() {
    return getTargetEntity().getEntityType().isEffDated();
  }

  /** None: the data model here declares no associations. */
  public List<? extends ArrayAssociationNodeBase> getArrayAssociations() {
    return Collections.emptyList();
  }

  @Override
  public void verifyReferences() {
    EntityNodeBase target = getTargetEntity();
    if (target == null) {
      throw new IllegalStateException("Array " + this + " refers to unknown entity " + _targetEntityName);
    }
    if (_arrayField != null && !(target.getFieldInHierarchy(_arrayField) instanceof ILinkNode)) {
      throw new IllegalStateException("Array " + this + " refers to " + _targetEntityName + "." + _arrayField
          + ", which is no foreign key");
    }
  }
}
