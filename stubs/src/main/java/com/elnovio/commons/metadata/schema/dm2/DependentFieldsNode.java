// Stands in for the platform's dependentFields element of an entity: columns and typekeys (column
// and typekey children, fields of the entity) that the entity has only while each typekey its
// dependentKey children name holds one of the codes or categories they include.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class DependentFieldsNode {
  private final List<DependentKeyNode> _dependentKeys = new ArrayList<>();
  private final List<ColumnNode> _columns = new ArrayList<>();
  private final List<TypekeyNode> _typekeys = new ArrayList<>();

  public DependentFieldsNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    for (Element key : XmlElements.children(element, "dependentKey")) {
      _dependentKeys.add(new DependentKeyNode(key));
    }
    for (Element column : XmlElements.children(element, "column")) {
      _columns.add(new ColumnNode(owner, column, customerExtension));
    }
    for (Element typekey : XmlElements.children(element, "typekey")) {
      _typekeys.add(new TypekeyNode(owner, typekey, customerExtension));
    }
  }

  public List<DependentKeyNode> getDependentKeys() {
    return Collections.unmodifiableList(_dependentKeys);
  }

  public List<ColumnNode> getColumns() {
    return Collections.unmodifiableList(_columns);
  }

  public List<TypekeyNode> getTypekeys() {
    return Collections.unmodifiableList(_typekeys);
  }
}
