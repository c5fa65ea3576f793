/*
 * Defines three dictionary views, each deciding which tables and columns it drops and which output
 * subdirectory its pages go into. FULL_VIEW keeps everything, DATABASE_VIEW keeps only persistent
 * tables and non-virtual columns stored in the database, and CONVERSION_VIEW additionally requires
 * loadability for both.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.google.common.base.Predicate;
import com.elnovio.tools.dictionary.data.xml.reader.EntityTable;

import javax.annotation.Nullable;

public enum EntityTableViewType implements EntityTableViewRestriction {
  FULL_VIEW {
    @Override
    public boolean shouldSkipColumn(boolean isVirtual, boolean isLoadable, boolean isColumnInDB) {
      return false;
    }

    @Override
    public boolean shouldSkipTable(boolean isPersistent, boolean isLoadable) {
      return false;
    }

    @Override
    public String getViewSubDirectory() {
      return "full/";
    }
  },
  CONVERSION_VIEW {
    @Override
    public boolean shouldSkipColumn(boolean isVirtual, boolean isLoadable, boolean isColumnInDB) {
      // A column survives only if it is loadable, non-virtual and stored in the database; a
      // loadable virtual column, for example, is skipped.
      return !isLoadable || isVirtual || !isColumnInDB;
    }

    @Override
    public boolean shouldSkipTable(boolean isPersistent, boolean isLoadable) {
      return !isPersistent || !isLoadable;
    }

    @Override
    public String getViewSubDirectory() {
      return "conv/";
    }
  },

  DATABASE_VIEW {
    @Override
    public boolean shouldSkipColumn(boolean isVirtual, boolean isLoadable, boolean isColumnInDB) {
      return isVirtual || !isColumnInDB;
    }

    @Override
    public boolean shouldSkipTable(boolean isPersistent, boolean isLoadable) {
      return !isPersistent;
    }

    @Override
    public String getViewSubDirectory() {
      return "db/";
    }
  };

  @Override
  public Predicate<EntityTable> getEntityTableFilter() {
    return tableViewFilter;
  }

  /**
   * Each constant gets its own instance of this filter, and the shouldSkipTable call dispatches to
   * that constant's override; the result is negated so the predicate keeps the tables the view
   * shows.
   */
  Predicate<EntityTable> tableViewFilter =
      new Predicate<EntityTable>() {

        @Override
        public boolean apply(@Nullable EntityTable input) {
          return !shouldSkipTable(input.isPersistent(), input.isLoadable());
        }
      };
}
