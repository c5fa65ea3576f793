// Stand-in for the platform's configuration of a PCF element: the element of a PCF file, its kind,
// and the configurations of its child elements. The platform knows each element's kind from its
// widget definitions; the stand-in tells kinds apart by what the element holds:
// - a top-level element is a section (SectionWidgetConfig) when it is a Screen or its name ends in
//   Panel or Set, else a location (LocationConfig);
// - a RowIterator, RowTree or CellIterator iterates (IteratorWidget);
// - an element with a def attribute refers to a section (AbstractRefWidgetConfig); a WizardStep
//   names its screen in its screen attribute (WizardStepConfig);
// - an element with a value attribute shows a value (ValueWidgetConfig), in a list view when its
//   name ends in Cell (CellWidgetConfig).
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.wizard.WizardStepConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.schema.current.CellIteratorNode;
import com.elnovio.pl.web.schema.current.PanelRefNode;
import com.elnovio.pl.web.schema.current.RowIteratorNode;
import com.elnovio.pl.web.schema.current.RowTreeNode;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

public class PCFElementConfig {
  private final PLXMLNode _node;
  private final PCFElementConfig _parent;
  private List<PCFElementConfig> _children;

  protected PCFElementConfig(PLXMLNode node, PCFElementConfig parent) {
    _node = node;
    _parent = parent;
  }

  /** The configuration of a top-level element (a child of a <PCF> root). */
  public static PCFElementConfig createTopLevel(PLXMLNode node) {
    String name = node.getElementName();
    if (name.equals("Screen") || name.endsWith("Panel") || name.endsWith("Set")) {
      return new SectionWidgetConfig(node);
    }
    return new LocationConfig(node);
  }

  private static PCFElementConfig create(PLXMLNode node, PCFElementConfig parent) {
    if (isIterator(node)) {
      return new PCFElementConfig(node, parent);
    }
    if (node.getAttributeValue(PanelRefNode.DEF) != null) {
      return new AbstractRefWidgetConfig(node, parent) {
      };
    }
    if (node.getElementName().equals("WizardStep")) {
      return new WizardStepConfig(node, parent);
    }
    if (node.getAttributeValue("value") != null) {
      return node.getElementName().endsWith("Cell") ? new CellWidgetConfig(node, parent) : new ValueWidgetConfig(node, parent);
    }
    return new PCFElementConfig(node, parent);
  }

  private static boolean isIterator(PLXMLNode node) {
    return node instanceof RowIteratorNode || node instanceof RowTreeNode || node instanceof CellIteratorNode;
  }

  public String getId() {
    return _node.getAttributeValue("id");
  }

  public PLXMLNode getXMLNode() {
    return _node;
  }

  public FileNameAndLineNumber getFileAndLineNumber() {
    return _node.getLocation();
  }

  public PCFElementConfig getParent() {
    return _parent;
  }

  /** The configuration of the top-level element this one is in. */
  public PCFElementConfig getRoot() {
    return _parent == null ? this : _parent.getRoot();
  }

  public List<PCFElementConfig> getChildren() {
    if (_children == null) {
      _children = new ArrayList<>();
      for (PLXMLNode child : _node.getChildren()) {
        _children.add(create(child, this));
      }
    }
    return _children;
  }

  /** Whether this is the base that the modes of a section share; the stand-in has none. */
  public boolean isModalBaseClass() {
    return false;
  }

  /** The widgets of this element and those below it. */
  public PCFElement generatePCFElements() {
    return generatePCFElements(null);
  }

  private PCFElement generatePCFElements(PCFElement parent) {
    PCFElement element = createElement(parent);
    for (PCFElementConfig child : getChildren()) {
      element.addChild(child.generatePCFElements(element));
    }
    return element;
  }

  /** A new widget of this element, not yet with its children. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected PCFElement createElement(PCFElement parent) {
    if (isIterator(_node)) {
      return new IteratorWidget(this, parent);
    }
    return new Widget(this, parent);
  }

  /**
   * The type of a name that the PCF declares here or above: an element with name and type
   * attributes (a required or variable value), or an iterator's elementName, whose type is its
   * valueType's element type. Null when none declares it, or its type is not known.
   */
  public IType getSymbolType(String name) {
    for (PCFElementConfig config = this; config != null; config = config._parent) {
      for (PLXMLNode child : config._node.getChildren()) {
        if (name.equals(child.getAttributeValue("name")) && child.getAttributeValue("type") != null) {
          return resolveType(child.getAttributeValue("type"));
        }
      }
      String valueType = config._node.getAttributeValue("valueType");
      if (name.equals(config._node.getAttributeValue("elementName")) && valueType != null) {
        return resolveType(valueType.endsWith("[]") ? valueType.substring(0, valueType.length() - 2) : valueType);
      }
    }
    return null;
  }

  /** The type of the name as written in a PCF, looked up as is, then among the entities. */
  public static IType resolveType(String typeName) {
    IType type = TypeSystem.getByFullNameIfValid(typeName.trim());
    return type != null ? type : TypeSystem.getByFullNameIfValid("entity." + typeName.trim());
  }

  /** The id of the PCF that a reference written "Id(arguments)" names. */
  protected static String referencedId(String reference) {
    return reference == null ? null : PCFNodeMap.referencedId(reference);
  }

  @Override
  public String toString() {
    return _node.getElementName() + (getId() == null ? "" : " " + getId());
  }
}
