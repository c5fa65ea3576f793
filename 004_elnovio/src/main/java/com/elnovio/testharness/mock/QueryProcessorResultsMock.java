/*
 * Fixed-data query result for tests: the array and entity type given at construction come back
 * through the read operations, while most configuration, sorting, filtering and paging operations
 * throw UnsupportedOperationException. Count, emptiness and the limited count all derive from the
 * array length, and iteration walks the array in order.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.database.ChunkingProcessor;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * QueryProcessorResultsMock is a generic class implementing the
 * IQueryBeanResult<T> interface. It provides a minimal implementation backed
 * by a fixed array of results.
 * 
 * @param <T> the type of bean returned by this result object
 */
public class QueryProcessorResultsMock<T extends Bean> implements IQueryBeanResult<T>
{
    /**
     * Held by reference, not copied, so later changes to the caller's array show up in every read;
     * elements are cast unchecked to T when returned.
     */
    Object[] _results;

    IEntityType _type;

    public QueryProcessorResultsMock(IEntityType type, Object[] results)
    {
        _results = results;
        _type = type;
    }

    private QueryProcessorResultsMock()
    {
    }

    public void setChunkingProcessor(ChunkingProcessor proc)
    {
        throw new UnsupportedOperationException();
    }

    public Iterator<Key> keyIterator()
    {
        throw new UnsupportedOperationException();
    }

    public Iterator<Key> keyIterator(int i)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Start-row iteration is not supported, unlike the no-argument iterator.
     */
    public Iterator<T> iterator(int i)
    {
        throw new UnsupportedOperationException();
    }


    @SuppressWarnings("unchecked")
    public T getFirstResult()
    {
        // Returns element 0 without checking how many there are, so unlike getOnlyResult it never
        // throws MultipleMatchesException.
        return (_results != null && _results.length > 0) ? (T) _results[0] : null;
    }

    @SuppressWarnings("unchecked")
    public T getOnlyResult() throws MultipleMatchesException
    {
        // A null array is treated like an empty one here and in getFirstResult, whereas getCount
        // and the methods built on it dereference the array and throw NullPointerException when it
        // is null.
        if (_results == null)
        {
            return null;
        }
        // Zero elements give null, one gives that element, and two or more throw
        // MultipleMatchesException; e.g. an array of length 3 throws.
        switch (_results.length)
        {
            case 0:
                return null;
            case 1:
                return (T) _results[0];
            default:
                throw new MultipleMatchesException("expected at most one query result");
        }
    }

    @SuppressWarnings("unchecked")
    public List getResultsAsList()
    {
        // Copies the elements into a new ArrayList sized to the array, so adding to or removing
        // from the list leaves _results untouched, though the elements themselves are shared.
        List list = new ArrayList(_results.length);
        for (int i = 0; i < _results.length; i++)
        {
            Object result = _results[i];
            list.add(result);
        }
        return list;
    }

    public int getCount()
    {
        return _results.length;
    }

    public int getCountLimitedBy(int iLimit)
    {
        // Example: 4 results with limit 10 gives 4; with limit 2 gives 2.
        return Math.min(getCount(),iLimit);
    }

    public boolean isEmpty()
    {
        return (getCount() == 0);
    }

    public boolean isCapped()
    {
        throw new UnsupportedOperationException();
    }

    public void setCacheControl(BeanCacheControl param)
    {
        throw new UnsupportedOperationException();
    }

    public IType getIntrinsicType()
    {
        return _type;
    }

    public Iterator<T> iterator()
    {
        // ArrayIterator walks the live array in index order.
        return new ArrayIterator(_results);
    }

    public SortColumn addAscendingSortColumn(String strColumnPath)
    {
        throw new UnsupportedOperationException();
    }

    public SortColumn addDescendingSortColumn(String strColumnPath)
    {
        throw new UnsupportedOperationException();
    }

    public void clearSortColumns()
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> orderBy(List<OrderByColumn> sortColumns)
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> orderBy(QueryColumnBeanPath column)
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> orderByDescending(QueryColumnBeanPath column)
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> thenBy(QueryColumnBeanPath column)
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> thenByDescending(QueryColumnBeanPath column)
    {
        throw new UnsupportedOperationException();
    }

    public IQueryResult<T, T> orderBy(IEntityPropertyInfo column)
    {
        // These overloads wrap the property in a QueryColumnBeanPath and then call the path
        // overloads, which throw, so they also end in UnsupportedOperationException.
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

    public void setPageSize(int iRows)
    {
        throw new UnsupportedOperationException();
    }

    public void addFilter(IQueryFilter param)
    {
        throw new UnsupportedOperationException();
    }

    public void clearFilters()
    {
        throw new UnsupportedOperationException();
    }
}
