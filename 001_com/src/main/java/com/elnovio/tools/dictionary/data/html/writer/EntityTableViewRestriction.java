package com.elnovio.tools.dictionary.data.html.writer;

import com.google.common.base.Predicate;
import com.elnovio.tools.dictionary.data.xml.reader.EntityTable;

/**
 * Decides which tables and columns a dictionary view shows and where its files go.
 */
public interface EntityTableViewRestriction {
  Predicate<EntityTable> getEntityTableFilter();

  // Returns a directory where all files for this view should be placed
  String getViewSubDirectory();

  // Whether a table with the given properties should be skipped
  boolean shouldSkipTable(boolean isPersistent, boolean isLoadable);

  // Whether a column with the given properties should be skipped
  boolean shouldSkipColumn(boolean isVirtual, boolean isLoadable, boolean isColumnInDB);
}
