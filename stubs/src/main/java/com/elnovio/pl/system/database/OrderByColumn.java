// Stands in for the platform's ORDER BY column of a query: the column, as a query bean path or as a
// bean path string, and the sort direction.
package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

public class OrderByColumn {
  private final Object _column;
  private final int _direction;

  public OrderByColumn(QueryColumnBeanPath sortColumn, int direction) {
    _column = sortColumn;
    _direction = direction;
  }

  public OrderByColumn(String beanpath, int direction) {
    _column = beanpath;
    _direction = direction;
  }
}
