/*
 * Writes the dictionary entry for a virtual property, one with no physical column. writeColumn
 * skips excluded names, then passes a "Derived ... returning" title from getTitleDesc and the tags
 * from its own getAttributeList to the inherited writeColumnI. getTypeSpecificAttributes
 * contributes nothing, so all the tags come from getAttributeList.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;

import gw.lang.reflect.IPropertyInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class VirtualLinkWriter extends AbstractColumnWriter {

  public void writeColumn(IPropertyInfo property,
                          PrintWriter pw,
                          Set excludedColumns,
                          boolean isExtension,
                          IEntityTypeInternal tableClass,
                          List refItemLinks) {

    // Excluded names are compared after lower-casing the property name, so the set must hold
    // lower-case names.
    if (excludedColumns.contains(property.getName().toLowerCase()))
      return;

    String name = property.getName();
    // isLocalizable is passed as false here, so this path never adds the localized tag.
    String[] attributes = getAttributeList(property, tableClass, false);

    writeColumnI(pw,
            name,
            getTitleDesc(property),
            attributes,
            property.getDescription(),
            isExtension,
            property.isDeprecated(),
            tableClass,
            refItemLinks);
  }

  protected String[] getAttributeList(IPropertyInfo property, IEntityTypeInternal type, boolean isLocalizable) {
    ArrayList<String> attList = new ArrayList<String>();
    // The virtual tag is always present. The writable tag needs the property to be both scriptable
    // and writable. The exportable tag needs both the owning type and the property to be
    // exportable, and is checked only for entity property infos.
    attList.add("(virtual property)" + DictionaryWriterUtil.getGlossaryLink("virtual property", "The system creates no physical database column for this key."));

    if (property.isScriptable() && property.isWritable()) {
      attList.add("(writable)" + DictionaryWriterUtil.getGlossaryLink("writable", "The property can be written to via Gosu or the IDataObjectAPI."));
    }

    if (isLocalizable) {
      attList.add("(localized)" + DictionaryWriterUtil.getGlossaryLink("localized", "The property is represented by a different localized table."));
    }

    if (property instanceof IEntityPropInfoInternal) {
      IEntityPropInfoInternal entPropInfo = (IEntityPropInfoInternal) property;
      if (type.isExportable() && entPropInfo.isExportable()) {
        attList.add("(exportable)" + DictionaryWriterUtil.getGlossaryLink("exportable", "The entity is available to the SOAP APIs."));
      }
    }

    // Tags are sorted alphabetically by their full text, so "(exportable)" comes before "(virtual
    // property)" and "(writable)".
    Collections.sort(attList);

    return attList.toArray(new String[attList.size()]);
  }

  private String getTitleDesc(IPropertyInfo property) {
    String entity = property.getFeatureType().getName();
    boolean asArray = false;
    // The feature type name is reduced to the bare entity name: "entity.Contact[]" becomes
    // "Contact" and marks the result as an array.
    if (entity.startsWith("entity.")) {
      entity = entity.substring("entity.".length());
    }
    if (entity.endsWith("[]")) {
      asArray = true;
      entity = entity.substring(0, entity.indexOf("[]"));
    }

    // matches needs the whole name to fit, so only a name that starts with "<" and ends with ">"
    // qualifies; it is shown as an array of the text between the first "<" and the first ">".
    if (entity.matches("\\<.*\\>")) {
      asArray = true;
      entity = entity.substring(entity.indexOf("<") + 1, entity.indexOf(">"));
    }
    StringBuilder sb = new StringBuilder();
    sb.append("Derived ").append(asArray ? "array" : "property").append(" returning ").append(DictionaryWriterUtil.buildTypeLinkAbsolute(entity, ""));

    return sb.toString();
  }

  protected List<String> getTypeSpecificAttributes(IFieldNode fieldData,
                                                   IEntityTypeInternal ownerType) {
    return new ArrayList<String>();
  }

}
