package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.ComparatorUtils;

/**
 * This class is a comparator designed to compare two entities (beans) according
 * to a list of sort columns, which define which fields to sort by
 * 
 */
public class QueryExecutorMockSortComparator implements Comparator
{

    /** Populated during construction with the list of columns to sort by. */
    List _obColumns;

    /**
     * Constructor assigns the sort column list into the member variable and
     * stores it for later use.
     * 
     * @param obColumns the list of columns on which to sort.
     */
    public QueryExecutorMockSortComparator(List obColumns)
    {
        _obColumns = obColumns;
    }

    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second. In this implementation, it differentiates
     * between beans and columns and fetches the values before passing them off
     * to the object comparison routine.
     * 
     * @param o1 - The first object - most often a bean.
     * @param o2 - The second object.
     * 
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
    public int compare(Object o1, Object o2)
    {
        // The kind is chosen from o1 alone and o2 is cast to match. Mixing a bean with a column
        // array, or passing anything else, fails with ClassCastException.
        if (o1 instanceof Bean)
            return compareWithBeans((Bean) o1, (Bean) o2);
        else
            // Assume it's an array of columns.
            return compareWithColumns((Object[]) o1, (Object[]) o2);
    }

    /**
     * Processes the comparison between bean objects. It extracts the comparable
     * object portions and passes them to the comparison method.
     * 
     * @param b1 - The first bean.
     * @param b2 - The second bean.
     * 
     * @return 0 if the value of b1 is equal to the value of b2, a
     *         negative number if b1 < b2, or a positive number if b1 > b2.
     */
    private int compareWithBeans(Bean b1, Bean b2)
    {
        // With an empty column list the loop never runs, and every pair compares as equal.
        int compareValue = 0;

        // Loop through the list, getting the values and comparing them.
        // Continue on up the list and break right away when comparison
        // is non-zero.
        for (int i = 0; i < _obColumns.size(); i++)
        {
            PositionalOBColumn obColumn = (PositionalOBColumn) _obColumns.get(i);
            Object v1 = obColumn.getSortColumn().getLeafFieldValue(b1);
            Object v2 = obColumn.getSortColumn().getLeafFieldValue(b2);
            compareValue = compareObjects(v1, v2);
            if (compareValue != 0)
            {
                // Only a direction of exactly 1 reverses the result, and any other value sorts
                // ascending. Nulls sort first ascending, so they sort last when reversed.
                if (obColumn.getDirection() == 1)
                    compareValue *= -1;
                break;
            }
        }

        return compareValue;
    }

    /**
     * Processes the comparison between two arrays of objects, typically the
     * results of a column based query.
     * 
     * @param b1 - The first object.
     * @param b2 - The second object.
     * 
     * @return 0 if the value of b1 is equal to the value of b2, a
     *         negative number if b1 < b2, or a positive number if b1 > b2.
     */
    private int compareWithColumns(Object[] b1, Object[] b2)
    {
        int compareValue = 0;

        // Loop through the list, getting the values and comparing them.
        // Continue on up the list and break right away when comparison
        // is non-zero.
        for (int i = 0; i < _obColumns.size(); i++)
        {
            PositionalOBColumn obColumn = (PositionalOBColumn) _obColumns.get(i);
            // getPosition indexes the row array directly, so a position outside the row throws
            // ArrayIndexOutOfBoundsException.
            Object v1 = b1[obColumn.getPosition()];
            Object v2 = b2[obColumn.getPosition()];
            compareValue = compareObjects(v1, v2);
            if (compareValue != 0)
            {
                if (obColumn.getDirection() == 1)
                    compareValue *= -1;
                break;
            }
        }

        return compareValue;
    }

    /**
     * Compares the values of the two objects as received and returns the
     * result.
     * 
     * @param v1 - The first object.
     * @param v2 - The second object.
     * 
     * @return the result of the comparison, 0 if the value of v1 is
     *         equal to the value of v2; a negative number if v1 < v2; or a
     *         positive number if v1 > v2.
     */
    public static int compareObjects(Object v1, Object v2)
    {
        int compareValue = 0;
        // Nulls sort before any value and two nulls are equal: (null, "a") gives -1 and ("a",
        // null) gives 1.
        if (v1 == null)
        {
            if (v2 != null)
                compareValue = -1;
        }
        else if (v2 == null)
        {
            compareValue = 1;
        }
        else if (v1 instanceof Comparable)
        {
            // compareTo receives v2 as is, so values of unrelated classes, such as a String
            // against an Integer, usually throw ClassCastException here.
            compareValue = ((Comparable) v1).compareTo(v2);
        }
        else if (v1 instanceof Boolean)
        {
            compareValue = ComparatorUtils.booleanComparator(true).compare(v1, v2);
        }
        else
        {
            throw new IllegalArgumentException("Bean value cannot be compared.  " + "Don't know about the class "
                    + v1.getClass());
        }
        return compareValue;

    }
}
