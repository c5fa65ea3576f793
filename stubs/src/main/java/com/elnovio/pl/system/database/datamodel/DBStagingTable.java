// Stands in for the platform's staging table of a loadable table: named st_<table>, it has a
// column for each column of the table's entities (the root entity's, then its subtypes' in name
// order, each field once) and, when the root has subtypes, a Subtype column of the root's subtype
// typelist. A foreign key's column holds a key of the entity it refers to, a typekey's a code of
// its typelist; a field that is not loadable (loadable="false") has no column in the database.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBStagingTable {
  private final DBTable _table;

  DBStagingTable(DBTable table) {
    _table = table;
  }

  public String getName() {
    return "st_" + _table.getName();
  }

  public DBTable getSourceTable() {
    return _table;
  }

  public AbstractStagingColumn[] getAllColumns() {
    IEntityType root = _table.getTableMetadata().getEntityType();
    List<IEntityType> types = new ArrayList<>();
    types.add(root);
    types.addAll(root.getAllSubtypes());
    Map<String, AbstractStagingColumn> columns = new LinkedHashMap<>();
    for (IEntityType type : types) {
      for (IEntityPropertyInfo property : EntityUtil.getEntityProperties(type)) {
        IEntityPropInfoInternal internal = (IEntityPropInfoInternal) property;
        String name = internal.getFieldNode().getColumnName();
        if (internal.isColumnInDb() && !columns.containsKey(name.toLowerCase())) {
          DBColumn source = new DBColumn(type, internal);
          columns.put(name.toLowerCase(), internal.isLink()
              ? new ForeignKeyStagingColumn(name, source) : new StagingColumn(name, source));
        }
      }
    }
    if (!root.getAllSubtypes().isEmpty()) {
      ITypeList<?> subtypes = (ITypeList<?>) TypeSystem.getByFullName(EntityUtil.getTypelistTypeName(root.getRelativeName()));
      columns.put("subtype", new StagingColumn("Subtype", subtypes));
    }
    return columns.values().toArray(new AbstractStagingColumn[0]);
  }
}
