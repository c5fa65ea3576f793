/*
 * Runs queries against in-memory beans and returns rows of column values, standing in for the
 * database query executer. executeQuery converts the requested sort columns, appends any sort
 * column missing from the projection and records its row index, evaluates the query tree, sorts,
 * pages and, for distinct queries, drops duplicate rows. A grouping query is evaluated
 * recursively: both sides are projected onto the same columns and their rows are matched pairwise,
 * giving a union or an intersection. Leaf queries are filtered by QueryBeanEvaluator, and each
 * bean becomes one row per combination of array-valued column elements.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.UnionQuery;
import com.elnovio.pl.system.database.query.impl.QueryExecuter;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.testharness.mock.filter.QueryBeanEvaluator;
import com.elnovio.testharness.mock.filter.QueryBeanEvaluatorResult;
import com.elnovio.util.StringUtil;

import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Mocks the QueryExecuter implementation, allowing tests to work on the same queries in memory as seen in the database.
 * <p>This class is used to mock out the query filtering capabilities in the product code so that in-memory tests can 
 * execute the filtering as the SQL condition would in the database.
 */
public class QueryExecuterMock implements QueryExecuter
{
  public static void init()
  {
    // Each call registers a fresh executer; the instance has no fields, so nothing carries over
    // between queries.
    QueryExecuter exec = new QueryExecuterMock();
    DatabaseDependencies.setQueryExecuter( exec );
  }
  
  /**
   * Processes a query to retrieve a list of primitives which are indicative of the columns to retrieve from the 
   * database.
   */
  public List executeQuery( Query query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize )
  { 
    // Conversion comes first because addOBColumnsIfMissing then stamps each converted column with
    // its index in the row arrays.
    List<PositionalOBColumn> orderByColumns = convertOBColumns( obColumns, query );
    // The returned list can be longer than columns, so rows carry extra sort columns after the
    // requested ones; columns [name, id] sorted by date give rows of three values with date at
    // index 2.
    List<QueryColumnBeanPath> queryColumns = addOBColumnsIfMissing( columns, orderByColumns );

    List rows;
    rows = processQuery( query, orderByColumns, queryColumns);

    Collections.sort( rows, new QueryExecutorMockSortComparator( orderByColumns ) );
    
    // A chunkSize of -1 means the whole result from row 0. Otherwise the window is clipped to what
    // exists: with 10 rows, startRow 8 and chunkSize 5 give rows 8 and 9, and startRow 10 gives an
    // empty list.
    if ( chunkSize == -1 ) {
      startRow = 0;
      chunkSize = rows.size();
    } else {
      if ( rows.size() <= startRow ) {
        return new ArrayList();
      } else if (  rows.size() < (startRow + chunkSize ) ) {
        chunkSize = rows.size() - startRow;
      }
    }
    
    // subList is a view backed by rows, so the distinct pass below removes from rows as well.
    List retList = rows.subList( startRow, chunkSize == -1 ? rows.size() : startRow + chunkSize );
    
    // Duplicates are removed after paging, only within the page, keeping each row's first
    // occurrence, so a page can end up shorter than chunkSize.
    if ( query.isDistinct() ) {
      for ( int pos = 0; pos < retList.size(); pos++ ) {
        Object[] row = (Object[]) retList.get( pos );
        for ( int i = pos + 1; i < retList.size(); i++ ) {
          Object[] compareRow = (Object[]) retList.get( i );
          if ( QueryExecutorMockDistinctComparator.compareStatic( row, compareRow ) == 0 ) {
            retList.remove( i );
            // Step back so the element shifted into index i by the removal is compared too.
            i--;
          }
        }
      }
    }

    return retList;
  }
  
  /**
   * Both sides of a grouping query use the same columns, so their rows have equal length and line
   * up position by position for matching.
   */
  private List processQuery( Query query, List obColumns, List<QueryColumnBeanPath> columns )
  {
    if ( query instanceof GroupingQuery ) {
      GroupingQuery gquery = (GroupingQuery) query; 
          
      List lhs, rhs;
      lhs = processQuery( gquery.getLhs(), obColumns, columns ); 
      rhs = processQuery( gquery.getRhs(), obColumns, columns );
      return filterResults( lhs, rhs, gquery instanceof UnionQuery );
    } else {
      return processLeafQuery( query, obColumns, columns );  
    }
  }

  /**
   * Adds any order-by columns that aren't among the returned columns, and records the position
   * of each order-by column within the returned columns.
   */
  private List<QueryColumnBeanPath> addOBColumnsIfMissing( QueryColumnBeanPath[] columns, List<PositionalOBColumn> orderByColumns )
  {
    List<QueryColumnBeanPath> retColumns = new ArrayList<QueryColumnBeanPath>( Arrays.asList( columns ) );
    
    for ( int i = 0; i < orderByColumns.size(); i++ ) {
      PositionalOBColumn orderByColumn = orderByColumns.get( i );
      int position = findColumnOrAdd( retColumns, orderByColumn );
      orderByColumn.setPosition( position );
    }

    return retColumns;
  }

  /**
   * Matching uses QueryColumnBeanPath.equals; a sort column already present, or listed twice,
   * reuses the same index instead of adding a column.
   */
  private int findColumnOrAdd( List<QueryColumnBeanPath> columns, PositionalOBColumn orderByColumn )
  {
    for ( int i = 0; i < columns.size(); i++ ) {
      QueryColumnBeanPath beanPath = columns.get( i );
      if ( beanPath.equals( orderByColumn.getSortColumn() ) ) {
        return i;
      }
    }
    
    columns.add( orderByColumn.getSortColumn() );
    // The size of the retcolumns tells us the end of the array.  The last element of the array is one less.
    return columns.size() - 1;
  }
  
  /**
   * Each rhs row can match at most one lhs row, since removeMatch consumes it. Without union only
   * matched lhs rows survive; with union every lhs row is kept and only unmatched rhs rows are
   * appended. Example: lhs [A, B, B] and rhs [B, C] give [B] without union and [A, B, B, C] with
   * it.
   */
  private List filterResults( List lhs, List rhs, boolean isUnion )
  {
    List results = new ArrayList();
    for ( int i = 0; i < lhs.size(); i++ ) {
      Object[] columns = (Object[])  lhs.get( i );
      
      Object[] rhsColumns = removeMatch( columns, rhs );
      if ( rhsColumns != null ) {
        results.add( columns );  
      } else if ( isUnion ) {
        results.add( columns );        
      }
    }
    
    if ( isUnion ) {
      results.addAll( rhs );
    }
    
    return results;
  }

  /**
   * Removes the first equal row through the iterator, so the caller's rhs list shrinks; returns
   * null when none matches.
   */
  private Object[] removeMatch( Object[] columns, List rhs )
  {
    for ( Iterator iterator = rhs.iterator(); iterator.hasNext(); ) {
      Object[] rhsColumn = (Object[]) iterator.next();
      if ( matches( columns, rhsColumn ) ) {
        iterator.remove();
        return rhsColumn;
      }
    }
    return null;
  }

  private boolean matches( Object[] columns, Object[] rhsColumn )
  {
    // Rows of different length never match; equal-length rows match only if every position
    // compares as zero.
    if ( columns.length == rhsColumn.length ) {
      for ( int i = 0; i < columns.length; i++ ) {
        Object lhsValue = columns[i];
        Object rhsValue = rhsColumn[i];
        if ( QueryExecutorMockSortComparator.compareObjects( lhsValue, rhsValue ) != 0 ) {
          return false;
        }
      }
      
      return true;
    }
    return false;
  }

  private List processLeafQuery( Query query, List obColumns, List<QueryColumnBeanPath> columns )
  {    
    QueryBeanEvaluator eval = new QueryBeanEvaluator(query);
    QueryBeanEvaluatorResult queryBeanEvaluatorResult = eval.filter();
    List primaryBeans = new ArrayList(queryBeanEvaluatorResult.getPrimaryBeans());

    Collections.sort( primaryBeans, new QueryExecutorMockSortComparator( obColumns ) );
    
    List rows = new ArrayList();
    for ( Iterator iterator = primaryBeans.iterator(); iterator.hasNext(); ) {
      Bean bean = (Bean) iterator.next();
      Object[] columnValues = new Object[columns.size()];
      for ( int i = 0; i < columns.size(); i++ ) {
        QueryColumnBeanPath column = columns.get( i );
        // Three cases per column: an SQL function is evaluated on the bean; a column rooted at a
        // type the bean is not an instance of yields null, as for a subtype-only column on a
        // supertype bean; otherwise the path is read through the mock bean path.
        if ( column.getSqlFunction() != null ) {
          columnValues[i] = getColumnValueFromFunction( column, bean );  
        } else if ( ! column.getRootType().isAssignableFrom( bean.getEntityIntrinsicType() ) ) {
          columnValues[i] = null;
        } else {
          column = createMockBeanPath( column );
          Object leafFieldValue = column.getLeafFieldValue( bean );
          // A link reached through an edge foreign key array comes back as an array of at most one
          // element; it is flattened to that element, or null when empty.
          if ( isEdgeForeignKey( column ) && leafFieldValue instanceof Object[] ) {
            Object[] objectAsArray = (Object[]) leafFieldValue;
            assert objectAsArray.length < 2;
            leafFieldValue = objectAsArray.length == 0 ? null : objectAsArray[0];
          }
          // Entity references are reduced to their ID, so rows hold keys rather than beans.
          if ( leafFieldValue instanceof KeyableBean ) {
            leafFieldValue = ((KeyableBean)leafFieldValue).getId();
          }
          columnValues[i] = leafFieldValue;
        }
      }

      List valuesToAdd = new ArrayList();
      processArrayColumnValues(valuesToAdd, columnValues, 0, new Object[columnValues.length]);
      
      rows.addAll( valuesToAdd );
    }

    return rows;
  }
  
  /**
   * True only when the path has at least one link, the last link is an array property flagged as
   * an edge foreign key array, and the leaf property is itself a link.
   */
  private boolean isEdgeForeignKey(QueryColumnBeanPath column) {
    BeanPath.Link[] links = column.getLinks();
    if ( links != null && links.length > 0 ) {
      // Then check if the last link is through an edgeForeignKey
      IEntityPropertyInfo edgeLinkArray = (IEntityPropertyInfo) links[links.length - 1].getLinkProperty();
      IEntityPropertyInfo link = (IEntityPropertyInfo) column.getLeafProperty();
      return edgeLinkArray != null && edgeLinkArray.isArray() && edgeLinkArray.asArray().isEdgeFKArray() && link != null && link.isLink();
    }
    return false;
  }

  /**
   * A null array yields no sort columns. For view entity queries each sort column is remapped: a
   * view entity name column expands into that entity's configured sort columns, all taking the
   * requested direction; other view columns use their backing path; typekeys get a path built for
   * the return type; anything else is re-rooted on the view's primary type. For other queries a
   * sort column whose root type is not a supertype of the return type is dropped.
   */
  private List<PositionalOBColumn> convertOBColumns( OrderByColumn[] obColumns, Query query )
  {
    List<PositionalOBColumn> orderByColumns = new ArrayList<PositionalOBColumn>();
    if ( obColumns != null ) {
      for ( int i = 0; i < obColumns.length; i++ ) {
        OrderByColumn column = obColumns[i];
        QueryColumnBeanPath sortColumn = column.getSortColumn();
        if ( query.getReturnType().isViewEntity() ) {
          IEntityPropInfoInternal leafProperty = (IEntityPropInfoInternal) sortColumn.getLeafProperty();
          if ( leafProperty.isViewEntityColumn() ) {
            if ( leafProperty.asViewEntityColumn().isViewEntityName() ) {
              // Get the Path
              String path = leafProperty.asViewEntityColumn().getPath();
              // Now get the OrderByColumns for that path
              QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
              Entity entity = PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity( queryColumnBeanPath.getLeafProperty().getFeatureType() );
              // The key passed to getSortColumns is the query type's relative name joined to the
              // view column path with a dot.
              List queryColumns = entity.getSortColumns( query.getQueryType().getRelativeName() + "." + path );
              for ( Iterator queryColumnIt=queryColumns.iterator(); queryColumnIt.hasNext(); ) {
                OrderByColumn orderByColumn = (OrderByColumn) queryColumnIt.next();
                orderByColumns.add( new PositionalOBColumn( orderByColumn.getSortColumn(), column.getDirection() ) );
              }
            } else {
              QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
              orderByColumns.add( new PositionalOBColumn( queryColumnBeanPath, column.getDirection() ) );
            }
          } else if ( leafProperty.isTypekey() )  {
              QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityTypekey().createQueryColumnBeanPath( query.getReturnType() );
              orderByColumns.add( new PositionalOBColumn( queryColumnBeanPath, column.getDirection() ) );
          } else {
            String viewEntityPath = sortColumn.getPathFromRoot();
            QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath( query.getReturnType().getViewPrimaryType(), viewEntityPath );
            orderByColumns.add( new PositionalOBColumn( queryColumnBeanPath, column.getDirection() ) );
          }
        } else if ( sortColumn.getRootType().isAssignableFrom( query.getReturnType() ) ) {
          orderByColumns.add( new PositionalOBColumn( column.getSortColumn(), column.getDirection() ) );
        }
      }
    }
    return orderByColumns;
  }

  private Object getColumnValueFromFunction( QueryColumnBeanPath column, Bean bean )
  {
    SQLFunction function = column.getSqlFunction();
    if ( function.getExpression() != null ) {
      
      StringUtil.VariableMap vm = new StringUtil.VariableMap() {
        public String getValue(String variableName) {
          // Placeholder names must be decimal integers, otherwise parseInt throws
          // NumberFormatException; placeholder 2 becomes the symbol v2.
          int i = Integer.parseInt(variableName);
          return "v" + i;
        }
      };
      String subsExpr = StringUtil.substitute( function.getExpression(), vm );
      GosuExpression expr =  new GosuExpression( subsExpr, ScriptabilityModifiers.SCRIPTABLE_RULES );
      SymbolSet symbolSet = new SymbolSet();
      // Numbering starts at 1 to match the placeholders, binding the first property as v1 and the
      // second as v2. A property is either a bean path string, read along the path, or an entity
      // property read directly from the bean.
      int num = 1;
      for ( Iterator iterator = function.getProperties().iterator(); iterator.hasNext(); ) {
        Object prop = iterator.next();
        if ( prop instanceof String ) {
          BeanPath path = new BeanPath( (String) prop );
          symbolSet.add( "v" + num, path.getLeafProperty().getFeatureType(), path.getLeafFieldValue( bean ) );
        } else {
          IEntityPropertyInfo ep = (IEntityPropertyInfo) prop;
          symbolSet.add( "v" + num, ep.getFeatureType(), bean.getFieldValue( ep ) );
        }
        num++;
      }
      Object value = expr.getValue( symbolSet.getSymbols() );
      IEntityPropertyInfo mainProperty = function.getMainProperty();
      // Coerce numeric results to Integer when the main property is Integer-typed,
      // so that comparisons in the mock line up.
      if ( value instanceof Number ) {
        Class<?> propertyType = ((IJavaType) mainProperty.getFeatureType()).getIntrinsicClass();
        if ( propertyType == java.lang.Integer.class ) {
          // intValue truncates, so 3.7 becomes 3.
          value = Integer.valueOf( ((Number)value).intValue() );
        }
      }
      mainProperty.getFeatureType();
      return value;
    } else {
      // Without an expression the function's value is just that of its first property; an empty
      // property list makes get(0) throw IndexOutOfBoundsException.
      Object property = function.getProperties().get( 0 );
      if ( property instanceof String ) {
        BeanPath path = new BeanPath( (String) property );
        return path.getLeafFieldValue( bean );
      } else {
        IEntityPropertyInfo ep = (IEntityPropInfoInternal) property;
        return bean.getFieldValue( ep );
      }
    }
  }

  /**
   * Expands array-valued columns into the cross product of their elements, left to right: [x, [a,
   * b], [c, d]] yields [x, a, c], [x, a, d], [x, b, c], [x, b, d]. Plain values and empty arrays
   * are copied unchanged, so an empty array stays in its slot and produces one row rather than
   * none.
   */
  private void processArrayColumnValues( List retList, Object[] columnValues,
      int currentCol, Object[] startValues )
  {
    // Skip over the non multi valued columns as they can just be copied, as well, copy any columns that are
    // empty and need to be automatically eliminated from the query results.
    for( ; currentCol < columnValues.length; ) {
      if ( ! (columnValues[currentCol] instanceof Object[])){
        startValues[currentCol] = columnValues[currentCol];
        currentCol++;
      } else if ( ((Object[]) columnValues[currentCol]).length == 0 ) {
        startValues[currentCol] = columnValues[currentCol];
        currentCol++;
      } else {
        break;
      }
    }
    
    if ( currentCol == columnValues.length ) {
      retList.add( startValues );
    } else {
      Object[] values = (Object[]) columnValues[currentCol];
      if ( values.length == 0 ) {
        retList.add( startValues );
      } else {
        for ( int i = 0; i < values.length; i++ ) {
          Object value = values[i];
          // Each branch gets its own array with the prefix copied, so rows added to retList never
          // share storage.
          Object[] cloneValues = new Object[columnValues.length];
          for ( int j = 0; j < currentCol; j++ ) {
            Object startValue = startValues[j];
            cloneValues[j] = startValue;
          }
          cloneValues[currentCol] = value;
          processArrayColumnValues( retList, columnValues, currentCol + 1, cloneValues );
        }
      }
    }
  }
  
  /**
   * Retrieve the number of rows a specific query will return, uncapped.
   */
  public int getNumRows( Query query )
  {
    // Grouping queries are projected onto the ID column alone, so the two sides are matched by ID
    // and the count is the size of the union or intersection.
    if ( query instanceof GroupingQuery ) {
      GroupingQuery gquery = (GroupingQuery) query; 
      IColumnPropInfoInternal internal = Keyable.ID_DYNPROP.get( gquery.getQueryType() );
      List<QueryColumnBeanPath> idColumn = Collections.singletonList( new QueryColumnBeanPath( internal ) );
      List lhs, rhs;
      lhs = processQuery( gquery.getLhs(), Collections.EMPTY_LIST, idColumn ); 
      rhs = processQuery( gquery.getRhs(), Collections.EMPTY_LIST, idColumn );
      return filterResults( lhs, rhs, gquery instanceof UnionQuery ).size();
    } else {
      // A leaf query counts primary beans directly, so array-valued columns, which multiply rows
      // in executeQuery, do not affect this count.
      QueryBeanEvaluator eval = new QueryBeanEvaluator(query);
      QueryBeanEvaluatorResult queryBeanEvaluatorResult = eval.filter();
      return queryBeanEvaluatorResult.getPrimaryBeans().size();  
    }
  }  
  
  /**
   * Retrieve the number of rows a specific query will return, up to the limit.
   */
  public int getNumRowsLimitedBy( Query q, int limit )
  {
    // The full count is computed before capping; 50 matches with a limit of 10 give 10.
    return Math.min( getNumRows( q ), limit );
  }

  /**
   * Path used to read leaf values in processLeafQuery: a link backed by a database column is read
   * through the bean's getFieldValue with the extra flag set, any other link through the
   * property's accessor.
   */
  private class QueryExecutorMockBeanPath extends QueryColumnBeanPath
  {
    public QueryExecutorMockBeanPath( SQLFunction function, String beanPath )
    {
      super( function, beanPath );
    }
    
    public QueryExecutorMockBeanPath( String fullPath )
    {
      super( fullPath );
    }

    protected Object evaluateLink( IPropertyInfo linkProperty, Object rootValue )
    {
      if ( linkProperty instanceof IEntityPropertyInfo
           && ((IEntityPropInfoInternal)linkProperty).isColumnInDb()) {
        return ((Bean)rootValue).getFieldValue( (IEntityPropertyInfo )linkProperty, true );
      } else {
        return linkProperty.getAccessor().getValue( rootValue );
      }
    }
    
  }
  
  /**
   * Rebuilds the path from its text, keeping any SQL function, so leaf reads go through this
   * class's evaluateLink.
   */
  private QueryExecutorMockBeanPath createMockBeanPath( QueryColumnBeanPath beanPath )
  {
    if ( beanPath.getSqlFunction() == null ) {
      return new QueryExecutorMockBeanPath( beanPath.getFullPath() );
    } else {
      return new QueryExecutorMockBeanPath( beanPath.getSqlFunction(), beanPath.getPathWithoutFunction() );
    }
  }

}
