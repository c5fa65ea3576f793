/*
 * Output settings for data model XML: one attribute per line, double-quoted values, no CDATA and
 * no extra newlines between top-level elements, plus optional canonical attribute ordering in
 * sortAttributes.
 */
package com.elnovio.tools.metadata;

import gw.xml.IXMLNodeFormat;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

class DataModelNodeFormat implements IXMLNodeFormat {
  private static final String NAME = "name";
  private static final String ENTITY = "entity";
  private static final String TYPE = "type";
  private static final String TYPE_LIST = "typelist";
  private static final String DESC = "desc";

  private boolean _sortAttributes;

  public DataModelNodeFormat(boolean sortAttributes) {
    _sortAttributes = sortAttributes;
  }

  public boolean isAttributePerLine() {
    return true;  
  }

  public boolean isNewLinePerTopLevelElement() {
    return false;
  }

  public void sortAttributes(QName elementName, List<String> attributeNames) {
    // Known attributes are removed, the rest are sorted alphabetically, and the known ones are
    // then inserted at index 0 from last to first, which gives name, entity, type, typelist, desc,
    // then the rest. For example, [desc, zeta, name, alpha] becomes [zeta, alpha], then [alpha,
    // zeta], then [name, desc, alpha, zeta]. When sorting is off the list is left as given; when
    // on, the list must be mutable.
    if (_sortAttributes) {
      // known attrs
      boolean hasName = attributeNames.remove(NAME);
      boolean hasEntity = attributeNames.remove(ENTITY);
      boolean hasDesc = attributeNames.remove(DESC);
      boolean hasType = attributeNames.remove(TYPE);
      boolean hasTypeList = attributeNames.remove(TYPE_LIST);

      // Here we sort up at the front of the list in reverse order

      // misc attrs
      Collections.sort(attributeNames);
      if (hasDesc) {
        attributeNames.add(0, DESC);
      }
      if (hasTypeList) {
        attributeNames.add(0, TYPE_LIST);
      }
      if (hasType) {
        attributeNames.add(0, TYPE);
      }
      if (hasEntity) {
        attributeNames.add(0, ENTITY);
      }
      if (hasName) {
        attributeNames.add(0, NAME);
      }
    }
  }

  public int getCommentLineBreak() {
    return -1;
  }

  public boolean isNewLinesForValue() {
    return false;
  }

  public boolean isUseDoubleQuotes() {
    return true;
  }

  public boolean isUseCDATAForNodeContents() {
    return false;
  }
}
