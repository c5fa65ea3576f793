package com.elnovio.testharness.mock;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

/**
 * This is a shell implementation of a OBColumn with an accompanying position
 * stored as well.
 */
public class PositionalOBColumn extends OrderByColumn
{
  
/**
   * The position in the result set of the columns passed into the queryExecuter,
   * or -1 if it has not been set.
   * 
   * The position is zero based.
   */
  private int     _position = -1;

  public PositionalOBColumn(QueryColumnBeanPath sortColumn, int direction)
  {
    super(sortColumn, direction );
  }

  public PositionalOBColumn(String beanpath, int direction)
  {
    super(beanpath, direction);
  }

  /**
   * Stays -1 until QueryExecuterMock sets it to this column's index within the row arrays it
   * builds.
   */
  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int position)
  {
    _position = position;
  }
  
}
