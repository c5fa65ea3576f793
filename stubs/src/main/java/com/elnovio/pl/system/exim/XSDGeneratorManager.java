// Stands in for the platform's writer of the XML import schema, computed from the data model of the
// application (MetadataLoader): import.xsd, whose root <import> holds any number of the entities
// that can be loaded. An entity's element (its name, a required public-id attribute) holds an
// optional element for each loadable column, typekey and foreign key of it, its supertypes and
// delegates: a column's value in the XML Schema type of its data type's value type, a typekey's code
// among its typelist's codes, a foreign key's target by its public-id attribute. Abstract, delegate
// and non-persistent entities have no element; arrays are loaded through their elements' keys.
package com.elnovio.pl.system.exim;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class XSDGeneratorManager {
  private static final Map<String, String> SIMPLE_TYPES = Map.of(
      "java.lang.String", "string", "java.lang.Boolean", "boolean", "java.lang.Integer", "int",
      "java.lang.Long", "long", "java.math.BigDecimal", "decimal", "java.util.Date", "dateTime");

  private final File _dir;

  XSDGeneratorManager(File dir) {
    _dir = dir;
  }

  public void generateXSDFiles() throws IOException {
    MetadataLoader model = MetadataLoader.getInstance();
    PLXMLNode schema = xs("schema");
    schema.setAttributeValue("xmlns:xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
    schema.setAttributeValue("elementFormDefault", "qualified");
    PLXMLNode entities = xs("choice");
    entities.setAttributeValue("minOccurs", "0");
    entities.setAttributeValue("maxOccurs", "unbounded");
    PLXMLNode rootType = xs("complexType");
    rootType.addChild(entities);
    PLXMLNode root = element("import", null);
    root.addChild(rootType);
    schema.addChild(root);
    PLXMLNode reference = xs("complexType");
    reference.setAttributeValue("name", "Reference");
    reference.addChild(publicIdAttribute());
    schema.addChild(reference);

    TreeSet<String> typelists = new TreeSet<>();
    for (String name : new TreeSet<>(model.getEntityNames())) {
      EntityNodeBase entity = model.getEntity(name);
      if (entity.isPersistent() && !entity.isAbstract() && entity.isLoadable()) {
        entities.addChild(element(name, "entity." + name));
        schema.addChild(entityType(entity, typelists));
      }
    }
    for (String name : typelists) {
      schema.addChild(typelistType(model, name));
    }
    File file = new File(_dir, "import.xsd");
    _dir.mkdirs();
    schema.writeTo(file, IXMLNodeFormat.DEFAULT);
    System.out.println("Wrote " + file.getPath());
  }

  private static PLXMLNode entityType(EntityNodeBase entity, TreeSet<String> typelists) {
    PLXMLNode type = xs("complexType");
    type.setAttributeValue("name", "entity." + entity.getEntityName());
    PLXMLNode fields = xs("all");
    for (FieldNodeBase field : fieldsInHierarchy(entity, new LinkedHashMap<>()).values()) {
      PLXMLNode element = null;
      if (field instanceof ColumnNode) {
        String valueType = ((ColumnNode) field).getDataType().getValueType().getName();
        element = element(field.getName(), "xs:" + SIMPLE_TYPES.getOrDefault(valueType, "string"));
      } else if (field instanceof TypekeyNode) {
        typelists.add(((TypekeyNode) field).getTypelist());
        element = element(field.getName(), "typekey." + ((TypekeyNode) field).getTypelist());
      } else if (field instanceof ForeignKeyNode) {
        element = element(field.getName(), "Reference");
      }
      if (element != null && field.isLoadable()) {
        element.setAttributeValue("minOccurs", "0");
        fields.addChild(element);
      }
    }
    if (!fields.getChildren().isEmpty()) {
      type.addChild(fields);
    }
    type.addChild(publicIdAttribute());
    return type;
  }

  /** The fields of the entity's supertypes, then its delegates', then its own, by name. */
  private static Map<String, FieldNodeBase> fieldsInHierarchy(EntityNodeBase entity, Map<String, FieldNodeBase> fields) {
    if (entity.getSuperEntity() != null) {
      fieldsInHierarchy(entity.getSuperEntity(), fields);
    }
    for (EntityNodeBase delegate : entity.getDeclaredDelegates()) {
      fieldsInHierarchy(delegate, fields);
    }
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      fields.put(field.getName(), field);
    }
    return fields;
  }

  private static PLXMLNode typelistType(MetadataLoader model, String name) {
    PLXMLNode restriction = xs("restriction");
    restriction.setAttributeValue("base", "xs:string");
    for (TypecodeNode typecode : model.getTypelist(name).getTypecodes()) {
      PLXMLNode value = xs("enumeration");
      value.setAttributeValue("value", typecode.getCode());
      restriction.addChild(value);
    }
    PLXMLNode type = xs("simpleType");
    type.setAttributeValue("name", "typekey." + name);
    type.addChild(restriction);
    return type;
  }

  private static PLXMLNode publicIdAttribute() {
    PLXMLNode attribute = xs("attribute");
    attribute.setAttributeValue("name", "public-id");
    attribute.setAttributeValue("type", "xs:string");
    attribute.setAttributeValue("use", "required");
    return attribute;
  }

  private static PLXMLNode element(String name, String type) {
    PLXMLNode element = xs("element");
    element.setAttributeValue("name", name);
    element.setAttributeValue("type", type);
    return element;
  }

  private static PLXMLNode xs(String name) {
    return new PLXMLNode(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, name, "xs"));
  }
}
