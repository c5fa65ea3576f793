// Stands in for the platform's foreignkey element: a link to the entity the fkentity attribute
// names, kept in the column <name>ID unless columnName says otherwise.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ForeignKeyNode extends FieldNodeBase implements ILinkNode {
  private final String _targetEntityName;
  private final boolean _exportAsId;
  private final boolean _triggersValidation;

  public ForeignKeyNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _targetEntityName = XmlElements.attr(element, "fkentity");
    _exportAsId = XmlElements.flag(element, "exportAsId", false);
    _triggersValidation = XmlElements.flag(element, "triggersValidation", false);
  }

  @Override
  protected String getDefaultColumnName(String name) {
    return name + "ID";
  }

  protected boolean isStoredInColumn() {
    return true;
  }

  public EntityNodeBase getTargetEntity() {
    return getOwner().getLoader().getEntity(_targetEntityName);
  }

  public boolean isExportAsId() {
    return _exportAsId;
  }

  public boolean isTriggersValidation() {
    return _triggersValidation;
  }

  public List<? extends IArrayNode> getArrays() {
    List<IArrayNode> arrays = new ArrayList<>();
    for (EntityNodeBase entity = getTargetEntity(); entity != null; entity = entity.getSuperEntity()) {
      for (FieldNodeBase field : entity.getDeclaredFields()) {
        if (field instanceof IArrayNode && getName().equals(((IArrayNode) field).getArrayField())
            && ((IArrayNode) field).getTargetEntity() == getOwner()) {
          arrays.add((IArrayNode) field);
        }
      }
    }
    return arrays;
  }

  @Override
  public void verifyReferences() {
    if (getTargetEntity() == null) {
      throw new IllegalStateException("Foreign key " + this + " refers to unknown entity " + _targetEntityName);
    }
  }
}
