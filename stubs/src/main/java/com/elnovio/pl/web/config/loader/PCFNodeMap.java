// Stand-in for the platform's map of the PCF files: each file is read into a tree of schema nodes
// (PCFNodeFactory) under its <PCF> root, and the top-level elements (the children of the roots) are
// found by their id. Several top-level elements share an id when they are modes of one PCF. The
// files are checked against the schema they name on request.
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.current.PCFNodeFactory;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetRefNode;

import gw.xml.FileNameAndLineNumber;
import gw.xml.XmlException;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class PCFNodeMap {
  /** The attribute of the XML schema instance namespace that names a file's schema. */
  private static final String SCHEMA_LOCATION_ATTRIBUTE = "noNamespaceSchemaLocation";

  private final List<PCFNode> _pcfNodes = new ArrayList<>();
  private final Map<String, List<PLXMLNode>> _nodesById = new LinkedHashMap<>();
  private final Map<File, String> _loadErrors = new LinkedHashMap<>();

  /** Reads the files; one that does not parse, or whose root is not <PCF>, is kept as a load error. */
  public PCFNodeMap(List<File> files) {
    for (File file : files) {
      read(file);
    }
    rebuildIndexes();
  }

  private void read(File file) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<>(PCFNodeFactory.INSTANCE);
    PLXMLNode root;
    try {
      root = parser.parseFile(file);
    } catch (XmlException e) {
      _loadErrors.put(file, e.getMessage());
      return;
    }
    if (!(root instanceof PCFNode)) {
      _loadErrors.put(file, file + ":" + root.getLocation().getLineNumber() + ": the root element is <"
          + root.getElementName() + ">, not <PCF>");
      return;
    }
    _pcfNodes.add((PCFNode) root);
  }

  /**
   * Reads the file (again): with replace, what was read from it before is dropped. The top-level
   * elements are found by id once the indexes are rebuilt.
   */
  public void loadNewNode(File file, boolean replace) {
    if (replace) {
      _pcfNodes.removeIf(root -> new File(root.getLocation().getFileName()).getAbsoluteFile().equals(file.getAbsoluteFile()));
      _loadErrors.keySet().removeIf(f -> f.getAbsoluteFile().equals(file.getAbsoluteFile()));
    }
    read(file);
  }

  /** Indexes the top-level elements (the children of the roots) by id anew. */
  public void rebuildIndexes() {
    _nodesById.clear();
    for (PCFNode root : _pcfNodes) {
      for (PLXMLNode topLevel : root.getChildren()) {
        String id = topLevel.getAttributeValue("id");
        if (id != null) {
          _nodesById.computeIfAbsent(id, key -> new ArrayList<>()).add(topLevel);
        }
      }
    }
  }

  /** The <PCF> roots of the files read, in file order. */
  public Collection<PCFNode> getAllPCFNodes() {
    return Collections.unmodifiableList(_pcfNodes);
  }

  /** The top-level elements of that id, one a mode; empty when there is none. */
  public List<PLXMLNode> getNodesByID(String id) {
    return _nodesById.getOrDefault(id, Collections.emptyList());
  }

  /**
   * Checks each file read against the schema its root names (xsi:noNamespaceSchemaLocation, a path
   * relative to the file); a file that names none is not checked. Each place the schema does not
   * accept is an error, as is a schema that cannot be read.
   */
  public SchemaValidationResults validate() {
    SchemaValidationResults results = new SchemaValidationResults();
    Map<File, Schema> schemas = new HashMap<>();
    for (PCFNode root : _pcfNodes) {
      String fileName = root.getLocation().getFileName();
      String location = root.getAttributes().entrySet().stream()
          .filter(attribute -> attribute.getKey().endsWith(":" + SCHEMA_LOCATION_ATTRIBUTE))
          .map(Map.Entry::getValue).findFirst().orElse(null);
      if (location == null) {
        continue;
      }
      File xsd = new File(new File(fileName).getAbsoluteFile().getParentFile(), location);
      try {
        Schema schema = schemas.get(xsd);
        if (schema == null) {
          schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
          schemas.put(xsd, schema);
        }
        Validator validator = schema.newValidator();
        validator.setErrorHandler(new DefaultHandler() {
          @Override
          public void error(SAXParseException e) {
            results.addError(new SchemaValidationError(new FileNameAndLineNumber(fileName, e.getLineNumber(), e.getColumnNumber()), e.getMessage()));
          }

          @Override
          public void fatalError(SAXParseException e) {
            error(e);
          }
        });
        validator.validate(new StreamSource(new File(fileName)));
      } catch (SAXException | IOException e) {
        results.addError(new SchemaValidationError(root.getLocation(), "Could not read the schema " + xsd + ": " + e.getMessage()));
      }
    }
    return results;
  }

  /** The files that could not be read, with what was wrong. */
  public Map<File, String> getLoadErrors() {
    return Collections.unmodifiableMap(_loadErrors);
  }

  /**
   * The ids of the top-level elements holding a ToolbarButtonSetRef to the set of that id (the
   * reference is written "Id" or "Id(arguments)").
   */
  public Set<String> getTopLevelElementsReferencingToolbarButtonSet(String toolbarButtonSetId) {
    Set<String> ids = new TreeSet<>();
    for (PCFNode root : _pcfNodes) {
      for (PLXMLNode topLevel : root.getChildren()) {
        for (ToolbarButtonSetRefNode ref : topLevel.findByClass(ToolbarButtonSetRefNode.class)) {
          String set = ref.getAttributeValue(ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE);
          if (set != null && referencedId(set).equals(toolbarButtonSetId)) {
            ids.add(topLevel.getAttributeValue("id"));
          }
        }
      }
    }
    return ids;
  }

  /** The PCF id a reference names: "Id(arguments)" gives Id. */
  public static String referencedId(String reference) {
    int paren = reference.indexOf('(');
    return (paren < 0 ? reference : reference.substring(0, paren)).trim();
  }
}
