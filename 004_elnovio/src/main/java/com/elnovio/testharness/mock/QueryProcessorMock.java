/*
 * Test double for a bean query result that records which operations the code under test invoked
 * and hands back results the test preset. Many operations come as a group: a private called flag,
 * sometimes a field for the last argument or the canned result, a public getter for the flag and
 * argument, and a public setter for the result. The operation itself sets the flag, stores the
 * argument and returns the canned value. A test sets results first, runs the code under test
 * against this object, then reads the flags and parameters. Ordering and sorting calls accept
 * input but change nothing and return this object, and setPageSize goes through
 * setChunkingProcessor so it is recorded the same way.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.database.SortOrder;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.impl.NoChunkingProcessor;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Iterator;
import java.util.List;

/**
 * QueryProcessorMock is a generic class obeying the IQueryBeanResult<T>
 * interface, which records which of its methods were called and returns
 * preset results. It provides a mock framework which can be sub-classed to
 * provide an alternate implementation.
 * 
 * @param <T> The type of bean returned by this result object.
 */
public class QueryProcessorMock<T extends Bean> implements IQueryBeanResult<T>
{
    // wasCalled and calledWith members for tracking method invocation

    private boolean _addFilterCalled = false;

    /**
     * Holds the filter from the most recent addFilter call; a later call overwrites it, so earlier
     * filters are not visible to the test.
     */
    private QueryBasedQueryFilter _addFilterParam = null;

    public boolean isAddFilterCalled()
    {
        return _addFilterCalled;
    }

    public QueryBasedQueryFilter getAddFilterParam()
    {
        return _addFilterParam;
    }

    /**
     * Set the appropriate 'called' and 'param' variables.
     * 
     * @param param the param
     */
    public void addFilter(IQueryFilter param)
    {
        _addFilterCalled = true;
        // The double cast through Object narrows the interface parameter to QueryBasedQueryFilter;
        // any other filter type throws ClassCastException here after the called flag is already
        // set, while null is stored as null.
        _addFilterParam = (QueryBasedQueryFilter) (Object) param;
    }

    private boolean _clearFiltersCalled = false;

    public boolean isClearFiltersCalled()
    {
        return _clearFiltersCalled;
    }

    /**
     * Set the appropriate 'called' variable.
     */
    public void clearFilters()
    {
        _clearFiltersCalled = true;
    }

    private boolean _setOrderByColumnsCalled = false;

    private OrderByColumn[] _setOrderByColumnsParam = null;

    public boolean isSetOrderByColumnsCalled()
    {
        return _setOrderByColumnsCalled;
    }

    public OrderByColumn[] getSetOrderByColumnsParam()
    {
        return _setOrderByColumnsParam;
    }

    private boolean _setChunkingProcessorCalled = false;

    /**
     * Last chunking processor recorded, whether it came from a direct call or from setPageSize.
     */
    private ChunkingProcessor _setChunkingProcessorParam = null;

    public boolean isSetChunkingProcessorCalled()
    {
        return _setChunkingProcessorCalled;
    }

    public ChunkingProcessor getSetChunkingProcessorParam()
    {
        return _setChunkingProcessorParam;
    }

    /**
     * Set the appropriate 'called' and 'param' variables.
     * 
     * @param param the param
     */
    public void setChunkingProcessor(ChunkingProcessor param)
    {
        _setChunkingProcessorCalled = true;
        _setChunkingProcessorParam = param;
    }

    private boolean _getResultsCalled = false;

    /**
     * Canned iterator handed out by iterator(int); null means callers get a fresh empty iterator
     * instead.
     */
    private Iterator _getResultsResult = null;

    public boolean isGetResultsCalled()
    {
        return _getResultsCalled;
    }

    public void setGetResultsResult(Iterator result)
    {
        _getResultsResult = result;
    }

    /**
     * Key iteration is not simulated; both keyIterator overloads return null rather than an
     * iterator.
     */
    public Iterator<Key> keyIterator()
    {
        return null;
    }

    public Iterator<Key> keyIterator(int i)
    {
        return null;
    }

    /**
     * Set the appropriate 'called' variable then returns an Iterator object
     * containing the given result, or empty if no result was set.
     * 
     * @return the result
     */
    public Iterator<T> iterator(int iStartRow)
    {
        // Both iterator() and iterator(int) set this flag, since the no-argument form delegates
        // here; iStartRow is not consulted, so every start row yields the same result.
        _getResultsCalled = true;
        // With no preset iterator, an empty QueryProcessorResultsMock with a null type supplies a
        // new empty iterator on each call.
        if (_getResultsResult == null)
            return new QueryProcessorResultsMock(null, new Object[0]).iterator();
        // The stored iterator itself is returned, so a second call continues from wherever the
        // first caller stopped reading.
        return _getResultsResult;
    }

    private boolean _getResultsWithStartRowCalled = false;

    private int _getResultsWithStartRowParam = -1;

    public boolean isGetResultsWithStartRowCalled()
    {
        return _getResultsWithStartRowCalled;
    }

    public int getGetResultsWithStartRowParam()
    {
        return _getResultsWithStartRowParam;
    }

    /**
     * First-result and only-result lookups are not simulated here; both throw
     * UnsupportedOperationException on every call.
     */
    public T getFirstResult()
    {
        throw new UnsupportedOperationException();
    }

    public T getOnlyResult() throws MultipleMatchesException
    {
        throw new UnsupportedOperationException();
    }

    private boolean _getResultsAsListCalled = false;

    /**
     * Returned as-is by getResultsAsList, so it is null until setGetResultsAsListResult is called,
     * and the caller receives the very List the test supplied.
     */
    private List _getResultsAsListResult = null;

    public boolean isGetResultsAsListCalled()
    {
        return _getResultsAsListCalled;
    }

    /**
     * Set the result returned by {@code getResultsAsList}
     * 
     * @param result the result
     */
    public void setGetResultsAsListResult(List result)
    {
        _getResultsAsListResult = result;
    }

    /**
     * Set the appropriate 'called' variable then returns the List object
     * containing the result set that was set previously.
     * 
     * @return the result
     */
    public List getResultsAsList()
    {
        _getResultsAsListCalled = true;
        return _getResultsAsListResult;
    }

    private boolean _getResultsAsListWithStartRowCalled = false;

    private int _getResultsAsListWithStartRowParam = -1;

    private List _getResultsAsListWithStartRowResult = null;

    public boolean isGetResultsAsListWithStartRowCalled()
    {
        return _getResultsAsListWithStartRowCalled;
    }

    public int getGetResultsAsListWithStartRowParam()
    {
        return _getResultsAsListWithStartRowParam;
    }

    public void setGetResultsAsListWithStartRowResult(List result)
    {
        _getResultsAsListWithStartRowResult = result;
    }

    private boolean _getResultsAsArrayCalled = false;

    private IEntityType _getResultsAsArrayParam = null;

    /**
     * Defaults to an empty array rather than null.
     */
    private Object[] _getResultsAsArrayResult = new Object[0];

    public boolean isGetResultsAsArrayCalled()
    {
        return _getResultsAsArrayCalled;
    }

    public IEntityType getGetResultsAsArrayParam()
    {
        return _getResultsAsArrayParam;
    }

    public void setGetResultsAsArrayResult(Object[] result)
    {
        _getResultsAsArrayResult = result;
    }

    private boolean _getNumResultsCalled = false;

    /**
     * Defaults to 0, which together with the default isEmpty result of true describes an empty
     * result.
     */
    private int _getNumResultsResult = 0;

    public boolean isGetNumResultsCalled()
    {
        return _getNumResultsCalled;
    }

    public void setGetNumResultsResult(int result)
    {
        _getNumResultsResult = result;
    }

    /**
     * Set the appropriate 'called' variable then returns the expected result.
     * 
     * @return the result
     */
    public int getCount()
    {
        _getNumResultsCalled = true;
        return _getNumResultsResult;
    }

    public int getCountLimitedBy(int iLimit)
    {
        // Goes through getCount, so it also marks the count as called; e.g. a preset count of 10
        // with limit 3 returns 3, and a limit of 20 returns 10.
        return Math.min(getCount(),iLimit);
    }

    private boolean _isEmptyCalled = false;

    /**
     * Defaults to true and is independent of the preset count, so a test that sets a nonzero count
     * also has to set this to false for the two to agree.
     */
    private boolean _isEmptyResult = true;

    public boolean isEmptyCalled()
    {
        return _isEmptyCalled;
    }

    public void setIsEmptyResult(boolean result)
    {
        _isEmptyResult = result;
    }

    public boolean isEmpty()
    {
        _isEmptyCalled = true;
        return _isEmptyResult;
    }

    private boolean _isResultsCappedCalled = false;

    /**
     * Defaults to false, so results look uncapped unless the test says otherwise.
     */
    private boolean _isResultsCappedResult = false;

    public boolean isResultsCappedCalled()
    {
        return _isResultsCappedCalled;
    }

    public void setResultsCappedResult(boolean result)
    {
        _isResultsCappedResult = result;
    }

    /**
     * Set the appropriate variables then return the expected result.
     * 
     * @return the result
     */
    public boolean isCapped()
    {
        _isResultsCappedCalled = true;
        return _isResultsCappedResult;
    }

    private boolean _getUncappedResultsCountCalled = false;

    private Integer _getUncappedResultCountResult = null;

    public boolean isGetUncappedResultsCountCalled()
    {
        return _getUncappedResultsCountCalled;
    }

    public void setGetUncappedResultCountResult(Integer result)
    {
        _getUncappedResultCountResult = result;
    }

    private boolean _setFetchBeansCalled = false;

    private BeanCacheControl _setFetchBeansParam = null;

    public boolean isSetFetchBeansCalled()
    {
        return _setFetchBeansCalled;
    }

    public BeanCacheControl getSetFetchBeansParam()
    {
        return _setFetchBeansParam;
    }

    /**
     * Set the appropriate 'called' and 'param' variables.
     * 
     * @param param the param
     */
    public void setCacheControl(BeanCacheControl param)
    {
        // setCacheControl records into the setFetchBeans flag and parameter, so tests read it
        // through isSetFetchBeansCalled and getSetFetchBeansParam.
        _setFetchBeansCalled = true;
        _setFetchBeansParam = param;
    }

    private boolean _setFetchColumnsCalled = false;

    private QueryColumnBeanPath[] _setFetchColumnsColumns = null;

    public boolean isSetFetchColumnsCalled()
    {
        return _setFetchColumnsCalled;
    }

    public QueryColumnBeanPath[] getSetFetchColumnsColumns()
    {
        return _setFetchColumnsColumns;
    }


    /**
     * No entity type is tracked, so the intrinsic type is null.
     */
    public IType getIntrinsicType()
    {
        return null;
    }


    public SortColumn addAscendingSortColumn(String strColumnPath)
    {
        // A new SortColumn is built and returned but not kept, so sort columns added here have no
        // effect on any result.
        return new SortColumn(strColumnPath, SortOrder.ASCENDING);
    }


    public SortColumn addDescendingSortColumn(String strColumnPath)
    {
        return new SortColumn(strColumnPath, SortOrder.DESCENDING);
    }


    public void clearSortColumns()
    {
        //no-op
    }

    /**
     * Ordering calls return this same object unchanged, so chained calls keep working against the
     * mock and its recorded state.
     */
    public IQueryResult<T, T> orderBy(List<OrderByColumn> sortColumns)
    {
        return this;
    }

    public IQueryResult<T, T> orderBy(QueryColumnBeanPath column)
    {
        return this;
    }

    public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column)
    {
        return this;
    }

    public IQueryResult<T, T> thenBy(QueryColumnBeanPath column)
    {
        return this;
    }

    public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column)
    {
        return this;
    }

    public IQueryResult<T, T> orderBy(IEntityPropertyInfo column)
    {
        // The property-info overloads wrap the property in a QueryColumnBeanPath and delegate to
        // the path overloads, so a subclass overriding the path versions also sees these calls.
        return orderBy(new QueryColumnBeanPath(column));
    }

    public IQueryResult<T, T> orderByDescending(IEntityPropertyInfo column)
    {
        return orderByDescending(new QueryColumnBeanPath(column));
    }

    public IQueryResult<T, T> thenBy(IEntityPropertyInfo column)
    {
        return thenBy(new QueryColumnBeanPath(column));
    }

    public IQueryResult<T, T> thenByDescending(IEntityPropertyInfo column)
    {
        return thenByDescending(new QueryColumnBeanPath(column));
    }

    public Iterator<T> iterator()
    {
        // Delegates with start row 0, so it shares the called flag and canned iterator of
        // iterator(int).
        return iterator(0);
    }


    public void setPageSize(int iRows)
    {
        // A positive row count selects a ResultSetChunkingProcessor of that size; zero or negative
        // keeps the shared NoChunkingProcessor instance. For example, setPageSize(25) records a
        // ResultSetChunkingProcessor built with 25, while setPageSize(0) records
        // NoChunkingProcessor.getInstance().
        ChunkingProcessor cp = NoChunkingProcessor.getInstance();
        if (iRows > 0)
        {
            cp = new ResultSetChunkingProcessor(iRows);
        }

        // Going through setChunkingProcessor sets its called flag and parameter, so tests check
        // the page size via getSetChunkingProcessorParam.
        setChunkingProcessor(cp);
    }

}
