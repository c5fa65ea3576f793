/*
 * Generates an XML description of the entity data model with a StAX writer. writeEntityModel opens
 * the file and calls writeEntityModelElement. That method writes the root element's attributes,
 * then one element for each root entity or delegate through writeTable, then one for each typelist
 * through writeTypelist. Entities and their subtypes share
 * writeCommonElementForEntitySubtypeOrSubtype. The _isMaxSort flag makes each list sort in place
 * before it is written. validateEntityModel separately checks a written file against an XSD.
 */
package com.elnovio.tools.dictionary.data.xml;

import com.google.common.base.Function;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.dictionary.data.DataForDictionary;
import com.elnovio.tools.dictionary.data.xml.writer.AbstractFieldInfo;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class EntityModelXmlInfoWriter {

  /**
   * When true, tables, subtypes, delegates, fields, typecodes and categories are sorted before
   * writing, so the output order does not follow the order the data source returns. Nothing in
   * this class changes the value after initialization.
   */
  private boolean _isMaxSort = true;
  /**
   * Source of every table, typelist, column, unique key, language and localized name written
   * below.
   */
  private DataForDictionary _data;

  public EntityModelXmlInfoWriter(DataForDictionary data) {
    _data = data;
  }

  /**
   * Builds the target path from the directory, for example "out" becomes "out/entityModel.xml" on
   * a Unix separator, and overwrites any existing file.
   */
  public void write(String dictionaryDir) throws Exception {
    // entityModel.xml
    final String outputFileName = dictionaryDir + File.separator + "entityModel.xml";
    writeEntityModel(outputFileName);
  }

  /**
   * The writer is declared outside the try so the finally block can close it. Failures are logged,
   * printed and rethrown unchanged to the caller.
   */
  public void writeEntityModel(String outputFileName) throws Exception {
    XMLStreamWriter writer = null;
    try (
        OutputStream out = new FileOutputStream(outputFileName)) {
      XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
      // The encoding given here and the one declared in writeStartDocument must agree, or the
      // declared encoding would not match the bytes written.
      writer = outputFactory.createXMLStreamWriter(out, "UTF-8");
      writer.writeStartDocument("utf-8", "1.0");
      writeEntityModelElement(writer);
      writer.writeEndDocument();
      // flush before the underlying stream is closed
      writer.flush();
    } catch (Exception e) {
      PLLoggerCategory.CONFIG.error("Error occurs when writing entity model " + e.getMessage());
      e.printStackTrace();
      // Rethrown so the caller sees the original exception after it has been logged.
      throw e;
    } finally {
      if (writer != null) {
        try {
          writer.flush();
          writer.close();
        } catch (XMLStreamException closeError) {
          // the output stream is already closed; keep any exception from the try block
        }
      }
    }
  }

  /**
   * Parses the already written file against a W3C XML Schema. An invalid document surfaces as a
   * SAXException, so the method returns true or throws and never returns false.
   */
  boolean validateEntityModel(String outputFileName,String schemaFileName) throws XMLStreamException, IOException, SAXException {
    SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
    try (
        FileInputStream inputStream = new FileInputStream(outputFileName)){

      Schema schema = schemaFactory.newSchema(new File(schemaFileName));
      Validator validator = schema.newValidator();
      validator.validate(new StreamSource(inputStream));
    }
    return true;
  }

  /**
   * Attributes must be written right after writeStartElement and before any child element, which
   * is why all root attributes come before the first table.
   */
  private void writeEntityModelElement(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeStartElement("entityModel");
    // This only binds unprefixed names for the writer. The xmlns declaration itself is emitted by
    // the writeNamespace call with an empty prefix.
    writer.setDefaultNamespace("http://www.elnovio.com/entityModel/1.0");
    writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    writer.writeNamespace("", "http://www.elnovio.com/entityModel/1.0");
    // Points the default namespace at entityModel.xsd, resolved relative to the output file's
    // directory.
    writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance",
        "schemaLocation",
        "http://www.elnovio.com/entityModel/1.0 entityModel.xsd");
    writer.writeAttribute("appName", Version.getAppName());
    writer.writeAttribute("appVersion", Version.getAppVersion());
    writer.writeAttribute("modelVersion",
        PLDependencies.getMetadataChecksumCalculator().getChecksum().getApplicationMinorVersion().toString());

    // Local time to the second, with no zone offset.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    writer.writeAttribute("created", sdf.format(new Date()));

    // The list returned here is reordered in place by the sort below.
    List<EntityNodeBase> allTables = _data.getAllTablesSorted();

    // sort by natural order and move delegates to the front
    if (_isMaxSort) {
      // Sort key is "0" plus the name for delegates and "1" plus the name otherwise. A delegate
      // "Zeta" keys as "0Zeta" and an entity "Alpha" as "1Alpha", so every delegate precedes every
      // entity, and each group is alphabetical.
      Collections.sort(allTables, com.google.common.collect.Ordering.natural().nullsFirst()
          .onResultOf(new Function<EntityNodeBase, String>() {
            public String apply(EntityNodeBase from) {
              return (from instanceof DelegateNode ? "0" + from.getEntityName() : "1" + from.getEntityName());
            }
          }));
    }

    // writeTable returns early for subtypes, so only root types produce top-level elements, and
    // subtypes appear inside their root.
    for (EntityNodeBase tableDef : allTables) {
      writeTable(writer, tableDef);
    }

    // Typelists are written only after all tables, so entity and delegate elements always precede
    // typelist elements.
    List<TypelistNode> allTypelists = _data.getAllTypelistsSorted();
    for (TypelistNode typelist : allTypelists) {
      writeTypelist(writer, typelist);
    }
    writer.writeEndElement();
  }

  /**
   * Emits a delegate or entity element, its events, then every subtype as a sibling child element.
   * The hierarchy is carried by superType references rather than by nesting.
   */
  private void writeTable(XMLStreamWriter writer, EntityNodeBase tableBase) throws XMLStreamException {
    // current table is subtype, do nothing
    if (tableBase.getSuperEntity() != null) {
      return;
    }

    if (tableBase instanceof com.elnovio.commons.metadata.schema.dm2.DelegateNode) {
      writer.writeStartElement("delegate");
    } else {
      // isEntity
      writer.writeStartElement("entity");
    }

    //write element entity,subtype common attributes
    writeCommonElementForEntitySubtypeOrSubtype(writer, tableBase);

    // write events prop
    IEntityTypeInternal typeInternal = _data.getEntityTypeInternal(tableBase);
    // Event names come from the entity's type info, not from the schema node.
    List<? extends IEventInfo> events = typeInternal.getTypeInfo_Entity().getEvents();
    if (events.size() > 0) {
      for (final IEventInfo event : events) {
        writeElementWithContentOnly(writer, "event", event.getName());
      }
    }

    // write subtype info
    List<EntityNodeBase> allSubtypeInfo = _data.compileTableSubtypes(tableBase, false);

    // Subtypes are ordered by entity name only, regardless of depth in the hierarchy.
    if (_isMaxSort) {
      if (!allSubtypeInfo.isEmpty()) {
        Collections.sort(allSubtypeInfo, new Comparator<EntityNodeBase>() {
          public int compare(EntityNodeBase t1, EntityNodeBase t2) {
            return t1.getEntityName().compareTo(t2.getEntityName());
          }
        });
      }
    }

    for (EntityNodeBase subtype : allSubtypeInfo) {
      writer.writeStartElement("subtype");

      //write subtype's properties
      writeCommonElementForEntitySubtypeOrSubtype(writer, subtype);

      writer.writeStartElement("superType");
      // References the direct super entity, which for a deeper subtype is another subtype rather
      // than the root.
      writer.writeAttribute("idref", subtype.getSuperEntity().getEntityName());
      writer.writeEndElement();

      writer.writeEndElement();
    }

    // Closes the delegate or entity element opened above.
    writer.writeEndElement();
  }

  /**
   * Shared by root types and subtypes. Order matters: id and all attributes first, then the
   * description element, delegateto, fields and uniqkey children, because StAX cannot add
   * attributes once a child element has been written.
   */
  private void writeCommonElementForEntitySubtypeOrSubtype(XMLStreamWriter writer, EntityNodeBase tableBase)
      throws XMLStreamException {
    writer.writeAttribute("id", tableBase.getEntityName());
    writeEntityAttributes(writer, tableBase);

    // write delegates
    Collection<? extends DelegateNode> delegates = tableBase.getDeclaredDelegates();
    if (_isMaxSort) {
      if (!delegates.isEmpty()) {
        // The cast throws ClassCastException unless the returned collection is an ArrayList at
        // runtime. The sort reorders that collection by delegate name.
        Collections.sort((ArrayList<? extends DelegateNode>)delegates, new Comparator<DelegateNode>() {
          public int compare(DelegateNode o1, DelegateNode o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });
      }
    }
    // One empty delegateto element per declared delegate, referencing it by entity name.
    for (EntityNodeBase delegate : delegates) {
      writer.writeStartElement("delegateto");
      writer.writeAttribute("idref", delegate.getEntityName());
      writer.writeEndElement();
    }

    // write fields
    List<AbstractFieldInfo> fieldInfos = _data.getColumns(tableBase);
    if (_isMaxSort) {
      if (!fieldInfos.isEmpty()) {
        // Uses AbstractFieldInfo's own natural ordering.
        Collections.sort(fieldInfos);
      }
    }
    for (AbstractFieldInfo fieldInfo : fieldInfos) {
      // Each field writes its own element, so field markup is defined by the field classes.
      fieldInfo.writeXml(writer);
    }

    // write unique key
    Map<String, List<String>> uniqkeys = _data.getUniqueKeys(tableBase);
    // One uniqkey per index, with indexColumn children in list order. Index order follows the
    // returned map's iteration order and is not sorted.
    for (Map.Entry<String, List<String>> uniqkeyEntry : uniqkeys.entrySet()) {
      writer.writeStartElement("uniqkey");
      writer.writeAttribute("indexName", uniqkeyEntry.getKey());
      List<String> columns = uniqkeyEntry.getValue();
      for (String columnName : columns) {
        writeElementWithContentOnly(writer, "indexColumn", columnName);
      }
      writer.writeEndElement();
    }
  }

  /**
   * Boolean flags are written only when true, so an absent attribute means false. Root-only
   * attributes are skipped for subtypes. The description element is written last because no
   * attribute can follow it.
   */
  private void writeEntityAttributes(XMLStreamWriter writer, EntityNodeBase tableBase) throws XMLStreamException {
    boolean isSubtype = (tableBase.getSuperEntity() != null);

    if (!isSubtype) {
      IEntityType entityType = _data.getEntityType(tableBase);
      // tableName, isVersionable, isEditable and isTemporary are emitted only for persistent
      // types. The export, extend, load, staging and keyable flags apply to any root type.
      if (InternalMethods.asIEntityTypeInternal(entityType).isPersistent()) {
        writer.writeAttribute("tableName", TableMetadata.getTableName(entityType));
        if (tableBase.getEntityType().isVersionable()) {
          writer.writeAttribute("isVersionable", "true");
        }
        if (tableBase.getEntityType().isEditable()) {
          writer.writeAttribute("isEditable", "true");
        }
        if (tableBase.isTemporary()) {
          writer.writeAttribute("isTemporary", "true");
        }
      }

      if (tableBase.isExportable()) {
        writer.writeAttribute("isExportable", "true");
      }
      if (tableBase.isExtendable()) {
        writer.writeAttribute("isExtendable", "true");
      }
      if (tableBase.isLoadable()) {
        writer.writeAttribute("isLoadable", "true");
      }
      if (tableBase.isOverwrittenInStagingTable()) {
        writer.writeAttribute("isOverwrittenInStagingTable", "true");
      }

      if (tableBase.getEntityType().isKeyable()) {
        writer.writeAttribute("isKeyable", "true");
      }
    }

    if (tableBase.isAbstract()) {
      writer.writeAttribute("isAbstract", "true");
    }

    if (tableBase.isFinal()) {
      writer.writeAttribute("isFinal", "true");
    }

    if (tableBase.getDescription() != null) {
      writeElementWithContentOnly(writer, "description", tableBase.getDescription());
    }
  }

  /**
   * Writes id, tableName and isFinal, then the description. Next come the typecodes, each with its
   * attributes, description, categories and localizations, and finally any typefilters.
   */
  private void writeTypelist(XMLStreamWriter writer, TypelistNode typelist) throws XMLStreamException {
    writer.writeStartElement("typelist");

    writer.writeAttribute("id", typelist.getName());

    // Resolves the typelist's type by full name to look up its database table name.
    String tableName = SchemaConstants.getConstants().getTypeListTableName(
        (ITypeList) TypeSystem.getByFullNameIfValid(EntityUtil.getTypelistTypeName(typelist.getName())));
    writer.writeAttribute("tableName", tableName);

    if (typelist.isFinal()) {
      writer.writeAttribute("isFinal", "true");
    }

    if (typelist.getDesc() != null) {
      writeElementWithContentOnly(writer, "description", typelist.getDesc());
    }

    List<? extends TypecodeNode> typecodes = typelist.getTypecodes();

    // sort typecodes in typelist
    if (_isMaxSort) {
      // Reorders the node's typecode list in place by code.
      Collections.sort(typecodes, com.google.common.collect.Ordering.natural().nullsFirst()
          .onResultOf(new Function<TypecodeNode, String>() {
            public String apply(TypecodeNode from) {
              return from.getCode();
            }
          }));
    }
    //begin subelement for typecode
    for (final TypecodeNode typecode : typecodes) {
      writer.writeStartElement("typecode");

      writer.writeAttribute("name", typecode.getName());
      writer.writeAttribute("code", typecode.getCode());

      Integer priority = typecode.getPriority();
      // Both null and -1 mean the priority is omitted. A priority of 5 is written as priority="5".
      if (priority != null && priority != -1) {
        writer.writeAttribute("priority", priority.toString());
      }

      if (typecode.isCustomerExtension()) {
        writer.writeAttribute("isExtension", "true");
      }

      if (typecode.isRetired()) {
        writer.writeAttribute("isRetired", "true");
      }

      if (typecode.getDesc() != null) {
        writeElementWithContentOnly(writer, "description", typecode.getDesc());
      }

      // Plain categories and category lists are merged so they can be sorted and written as one
      // sequence.
      ArrayList<CategoryNodeBase> categories = new ArrayList<CategoryNodeBase>();
      categories.addAll(typecode.getCategories());
      categories.addAll(typecode.getCategoryLists());
      // sort categories by typelist, then by typecode
      if (_isMaxSort) {
        // Orders by resolved typelist name, then by code. Entries whose code is null
        // (non-CategoryNode) sort first within the same typelist because of nullsFirst.
        Collections.sort(categories,
            com.google.common.collect.Ordering.natural().nullsFirst()
                .onResultOf(new Function<CategoryNodeBase, String>() {
                  public String apply(CategoryNodeBase from) {
                    return getCategoryTypelist(typecode, from);
                  }
                }).compound(com.google.common.collect.Ordering.natural().nullsFirst()
                    .onResultOf(new Function<CategoryNodeBase, String>() {
                      public String apply(CategoryNodeBase from) {
                        return getCategoryTypecode(from);
                      }
                    })));
      }

      for (CategoryNodeBase cat : categories) {
        String listName = getCategoryTypelist(typecode, cat);
        String code = getCategoryTypecode(cat);

        writer.writeStartElement("category");
        writer.writeAttribute("listName", listName);
        // Entries without a code produce a category element carrying only listName.
        if (code != null) {
          writer.writeAttribute("code", code);
        }
        writer.writeEndElement();
      }

      // write localization
      Map<GWLanguage, String> names = _data.getTypecodeLocalizationNames(typelist.getName(), (TypecodeNode) typecode);
      Map<GWLanguage, String> descs = _data.getTypecodeLocalizationDescriptions(typelist.getName(),
          (TypecodeNode) typecode);
      // Once either map exists, one localization element is written per configured language, even
      // when both values are null for that language, leaving only localeCode.
      if (names != null || descs != null) {
        for (GWLanguage locale : _data.getLanguages()) {
          String name = (names == null ? null : names.get(locale));
          String desc = (descs == null ? null : descs.get(locale));

          writer.writeStartElement("localization");
          writer.writeAttribute("localeCode", locale.getCode());
          if (name != null) {
            writer.writeAttribute("name", name);
          }
          if (desc != null) {
            writeElementWithContentOnly(writer, "description", desc);
          }
          writer.writeEndElement();
        }
      }

      writer.writeEndElement();
      //end subelement for typecode
    }

    // write typefilter data
    if (!typelist.getTypefilters().isEmpty()) {
      for (int i = 0; i < typelist.getTypefilters().size(); i++) {
        TypefilterNode filterNode = (TypefilterNode) typelist.getTypefilters().get(i);
        writer.writeStartElement("typefilter");
        writer.writeAttribute("name", filterNode.getName());

        if (filterNode.getDesc() != null) {
          writeElementWithContentOnly(writer, "description", filterNode.getDesc());
        }

        for (CategoryNode cat : filterNode.getCategories()) {
          // Case-insensitive match. Categories from the same typelist omit listName.
          boolean isLocal = typelist.getName().equalsIgnoreCase(cat.getTypelist());

          writer.writeStartElement("category");
          String catCode = cat.getCode();
          writer.writeAttribute("code", catCode);

          if (!isLocal) {
            // Falls back to the raw typelist name when no mapped name is found.
            String listName = _data.getTypelistName(cat.getTypelist());
            if (listName == null)
              listName = cat.getTypelist();
            if (listName != null)
              writer.writeAttribute("listName", listName);
          }
          writer.writeEndElement();
        }
        for (IncludeNode include : filterNode.getIncludes()) {
          writer.writeStartElement("include");
          writer.writeAttribute("code", include.getCode());
          writer.writeEndElement();
        }

        for (ExcludeNode exclude : filterNode.getExcludes()) {
          writer.writeStartElement("exclude");
          writer.writeAttribute("code", exclude.getCode());
          writer.writeEndElement();
        }

        writer.writeEndElement();
      }
    }

    writer.writeEndElement();
  }


  /**
   * A null content writes nothing, not even an empty element.
   */
  private void writeElementWithContentOnly(XMLStreamWriter writer, String element, String content)
      throws XMLStreamException {
    if (content == null) {
      return;
    }
    writer.writeStartElement(element);
    writer.writeCharacters(content);
    writer.writeEndElement();
  }

  /**
   * Only CategoryNode carries a code. Other CategoryNodeBase types yield null.
   */
  private String getCategoryTypecode(CategoryNodeBase category) {
    return (category instanceof CategoryNode) ?
           ((CategoryNode) category).getCode() :
           null;
  }

  /**
   * A category without a typelist defaults to the typecode's parent typelist. Otherwise the mapped
   * name replaces the raw one, which is kept when no mapping exists.
   */
  private String getCategoryTypelist(TypecodeNode typecode, CategoryNodeBase category) {
    String typelist = category.getTypelist();
    if (typelist == null) {
      typelist = typecode.getParent().getName(); // Default value
    } else {
      String name = _data.getTypelistName(typelist);
      if (name != null) {
        typelist = name;
      }
    }
    return typelist;
  }
}
