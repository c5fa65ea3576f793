// Stands in for the platform's field of an entity's metadata, read from its element: name,
// columnName, desc, and the flags deprecated, exportable, loadable (true unless "false"), nullok
// (true unless "false"), overwrittenInStagingTable, with tag children and getterScriptability/
// setterScriptability attributes. A field declared in a dependentFields element is dependent.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public abstract class FieldNodeBase implements IFieldNode {
  private final EntityNodeBase _owner;
  private final String _elementName;
  private final String _name;
  private final String _columnName;
  private final String _description;
  private final boolean _customerExtension;
  private final boolean _deprecated;
  private final boolean _exportable;
  private final boolean _loadable;
  private final boolean _nullok;
  private final boolean _overwrittenInStagingTable;
  private final boolean _dependent;
  private final ScriptabilityType _getterScriptability;
  private final ScriptabilityType _setterScriptability;
  private final List<TagNode> _tags = new ArrayList<>();

  protected FieldNodeBase(EntityNodeBase owner, Element element, boolean customerExtension) {
    _owner = owner;
    _elementName = XmlElements.name(element);
    _name = XmlElements.attr(element, "name");
    if (_name == null) {
      throw new IllegalStateException("A " + _elementName + " of entity " + owner.getEntityName() + " has no name");
    }
    String columnName = XmlElements.attr(element, "columnName");
    _columnName = columnName != null ? columnName : getDefaultColumnName(_name);
    _description = XmlElements.attr(element, "desc");
    _customerExtension = customerExtension;
    _deprecated = XmlElements.flag(element, "deprecated", false);
    _exportable = XmlElements.flag(element, "exportable", false);
    _loadable = XmlElements.flag(element, "loadable", true);
    _nullok = XmlElements.flag(element, "nullok", true);
    _overwrittenInStagingTable = XmlElements.flag(element, "overwrittenInStagingTable", false);
    _dependent = element.getParentNode() instanceof Element
        && "dependentFields".equals(XmlElements.name((Element) element.getParentNode()));
    _getterScriptability = ScriptabilityType.parse(XmlElements.attr(element, "getterScriptability"));
    _setterScriptability = ScriptabilityType.parse(XmlElements.attr(element, "setterScriptability"));
    for (Element tag : XmlElements.children(element, "tag")) {
      _tags.add(new TagNode(tag));
    }
  }

  /** The column name when the element gives none. */
  protected String getDefaultColumnName(String name) {
    return name;
  }

  /** Whether the field is kept in a column of its entity's table when the entity has one. */
  protected abstract boolean isStoredInColumn();

  /** The element that declares the field, e.g. "column" or "foreignkey". */
  public String getElementName() {
    return _elementName;
  }

  public String getName() {
    return _name;
  }

  public String getColumnName() {
    return _columnName;
  }

  /** Whether the field is a column of a table: of its entity's, or of those that implement its delegate. */
  public boolean isColumnInDb() {
    return isStoredInColumn() && (_owner.isPersistent() || _owner instanceof DelegateNode);
  }

  public String getDescription() {
    return _description;
  }

  public boolean isCustomerExtension() {
    return _customerExtension;
  }

  /** Whether the code generators write its accessors: all fields but the customer's. */
  public boolean isGenerateCode() {
    return !_customerExtension;
  }

  public boolean isDeprecated() {
    return _deprecated;
  }

  public Collection<? extends ITagNode> getTags() {
    return Collections.unmodifiableList(_tags);
  }

  public boolean isExportable() {
    return _exportable;
  }

  public boolean isLoadable() {
    return _loadable;
  }

  public boolean isNullok() {
    return _nullok;
  }

  public boolean isOverwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  /** Whether the entity has the field only for some values of its typekeys (see DependentFieldsNode). */
  public boolean isDependent() {
    return _dependent;
  }

  public ScriptabilityType getGetterScriptability() {
    return _getterScriptability;
  }

  public ScriptabilityType getSetterScriptability() {
    return _setterScriptability;
  }

  public EntityNodeBase getOwner() {
    return _owner;
  }

  /** Fails naming the field when a name it refers to does not resolve. */
  public void verifyReferences() {
  }

  @Override
  public String toString() {
    return _owner.getEntityName() + "." + _name;
  }

  static class TagNode implements ITagNode {
    private final String _name;
    private final String _value;

    TagNode(Element element) {
      _name = XmlElements.attr(element, "name");
      _value = XmlElements.attr(element, "value");
    }

    public String getName() {
      return _name;
    }

    public String getValue() {
      return _value;
    }
  }
}
