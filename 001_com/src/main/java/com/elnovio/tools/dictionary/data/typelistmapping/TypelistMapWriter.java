/*
 * Writes a mapping of every typelist known to the metadata loader, with its table name, typekeys
 * and the persistent fields that use it, either as XML or, through an XSLT, as CSV. Each static
 * entry point builds a writer and calls the inherited writeMappingFile. The constructor sets the
 * production metadata dependencies before building the TypeListUsageMap, whose scan reads entity
 * metadata. constructMapXMLString emits a Typelists root with one Typelist element per typelist,
 * sorted by case-insensitive name. Each Typelist holds its Typekey elements followed by its
 * Reference elements.
 */
package com.elnovio.tools.dictionary.data.typelistmapping;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.util.XMLStringBuilder;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.dictionary.data.AbstractMapWriter;
import com.elnovio.tools.dictionary.data.DBFieldReference;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

public class TypelistMapWriter extends AbstractMapWriter {

  private static final String TOP_LEVEL_NODE = "Typelists";
  private static final String TYPELIST_NODE = "Typelist";
  private static final String TYPEKEY_NODE = "Typekey";
  private static final String REFERENCE_NODE = "Reference";

  private TypeListUsageMap _usageMap;

  public static void writeTypelistMapToXML(File outputDir, File outputFile) throws IOException, TransformerException {
    // XML output passes false for both the CSV flag and the split flag.
    new TypelistMapWriter(outputDir).writeMappingFile(outputFile, false, false);
  }

  public static void writeTypelistMapToCSV(File outputDir, File outputFile, boolean split) throws IOException, TransformerException {
    // Only the CSV path forwards the caller's split flag to writeMappingFile.
    new TypelistMapWriter(outputDir).writeMappingFile(outputFile, true, split);
  }

  private TypelistMapWriter(File outputDir) {
    super(outputDir);
    // This must run before the usage map is built, because that constructor immediately scans the
    // entity types.
    ProductionMetadataDependencySet.setDependencies();
    _usageMap = new TypeListUsageMap();
  }

  @Override
  protected StringWriter transformMappingToCSV(String mappingString) throws TransformerException, IOException {
    StringWriter stringWriter = new StringWriter();
    StringReader sr = new StringReader(mappingString);
    File xsltFile = PLConfigResourceKeys.TYPELIST_MAPPING_TOGETHER.getFile();
    try {
      XMLUtil.applyXSLTTransformation(sr, xsltFile, stringWriter);
    } finally {
      stringWriter.close();
    }
    return stringWriter;
  }

  @Override
  protected String constructMapXMLString(boolean escapeForCSV) {
    XMLStringBuilder xmlBuilder = new XMLStringBuilder();
    // The escaping flag is set before any node is started, so it applies to every value written
    // below.
    xmlBuilder.setEscapeForCSV(escapeForCSV);
    xmlBuilder.startXMLNode(TOP_LEVEL_NODE, true);
    ITypeList[] typelists = getTypeListsInSortedOrder();
    for (ITypeList typelist : typelists) {
      writeTypelistData(typelist, xmlBuilder);
    }
    xmlBuilder.closeXMLNode(TOP_LEVEL_NODE);
    return xmlBuilder.toString();
  }

  private void writeTypelistData(ITypeList typeList, XMLStringBuilder xmlBuilder) {

    Map<String, String> attributes = new HashMap<String, String>();
    // Both values become attributes of the Typelist element rather than child nodes.
    attributes.put("typelistName", typeList.getRelativeName());
    attributes.put("tableName", SchemaConstants.getConstants().getTypeListTableName(typeList));
    xmlBuilder.startXMLNode(TYPELIST_NODE, attributes, true);

    List<? extends TypeKey> typeKeys = getTypeKeysInSortedOrder(typeList);
    for (TypeKey typeKey : typeKeys) {
      writeTypekeyData(typeKey, xmlBuilder);
    }
    // The raw list from the usage map holds DBFieldReference objects, hence the cast in the loop.
    List usage = _usageMap.getUsages(typeList);
    for (Object usageObject : usage) {
      writeTypeListUsage((DBFieldReference) usageObject, xmlBuilder);
    }
    xmlBuilder.closeXMLNode(TYPELIST_NODE);
  }

  private void writeTypekeyData(TypeKey typeKey, XMLStringBuilder xmlBuilder) {
    xmlBuilder.startXMLNode(TYPEKEY_NODE, true);
    xmlBuilder.addXMLNode("Code", typeKey.getCode());
    xmlBuilder.addXMLNode("Name", typeKey.getUnlocalizedName());
    xmlBuilder.addXMLNode("Description", typeKey.getDescription());
    // The priority is written as its plain integer text, unlike the HTML page, which blanks out
    // -1.
    xmlBuilder.addXMLNode("Priority", Integer.toString(typeKey.getPriority()));
    xmlBuilder.closeXMLNode(TYPEKEY_NODE);
  }

  private void writeTypeListUsage(DBFieldReference referencingField, XMLStringBuilder xmlBuilder) {
    xmlBuilder.startXMLNode(REFERENCE_NODE, true);
    xmlBuilder.addXMLNode("Entity", referencingField.getEntityType().getRelativeName());
    xmlBuilder.addXMLNode("Field", referencingField.getFieldName());
    xmlBuilder.closeXMLNode(REFERENCE_NODE);
  }

  private ITypeList[] getTypeListsInSortedOrder() {
    ArrayList<ITypeList<?>> typelists = new ArrayList<ITypeList<?>>();
    for (String typelistName : MetadataLoader.getInstance().getTypelistNames()) {
      // Each name is turned into a typelist type name and resolved through the type system before
      // sorting.
      typelists.add((ITypeList<?>) TypeSystem.getByFullNameIfValid(EntityUtil.getTypelistTypeName(typelistName)));
    }
    Collections.sort(typelists, TYPELIST_COMPARATOR);
    return typelists.toArray(new ITypeList[typelists.size()]);
  }

  private List<? extends TypeKey> getTypeKeysInSortedOrder(ITypeList<?> typeList) {
    // No sorting happens here; the order is whatever getTypeKeys(true) returns.
    return typeList.getTypeKeys(true);
  }

  private static final TypeListComparator TYPELIST_COMPARATOR = new TypeListComparator();

  private static class TypeListComparator implements Comparator<ITypeList<?>> {
    @Override
    public int compare(ITypeList<?> o1, ITypeList<?> o2) {
      // Ordering ignores case, so "address" sorts before "Contact", and two names differing only
      // in case compare as equal.
      return o1.getRelativeName().compareToIgnoreCase(o2.getRelativeName());
    }
  }
}
