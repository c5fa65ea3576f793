package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;

/**
 * A simple Distinct comparator.  Compares beans, or rows of column values,
 * so that duplicates can be found during a distinct query.
 */
public class QueryExecutorMockDistinctComparator implements Comparator
{

  /**
   * Compare two beans, or two object arrays of column values.
   */
  @Override
  public int compare(Object o1, Object o2)
  {
    return compareStatic( o1, o2 );
  }

  /**
   * The first argument picks the kind of comparison; the second must be the same kind, or a
   * ClassCastException follows.
   */
  public static int compareStatic(Object o1, Object o2) {
    if ( o1 instanceof Bean ) {
      return compareWithBeans( (Bean) o1, (Bean) o2 );
    } else {
      return compareWithColumns( (Object[]) o1, (Object[]) o2 );
    }
  }

  private static int compareWithBeans( Bean b1, Bean b2 )
  {
    return b1.compareTo( b2 );
  }


  /**
   * The first column that differs decides. Only b1's length is walked, so b2 must be at least that
   * long; two rows that agree on that many columns compare as 0.
   */
  private static int compareWithColumns( Object[] b1, Object[] b2 )
  {
    int compareValue = 0;
    for (int i = 0; i < b1.length; i++) {
      Object v1 = b1[i];
      Object v2 = b2[i];

      compareValue = compareObjects( v1, v2 );

      if ( compareValue != 0 ) {
        break;
      }
    }
    return compareValue;
  }
  
  
  /**
   * A non-null value that is not Comparable throws IllegalArgumentException; a Comparable value of
   * another type than v2 can throw ClassCastException.
   */
  public static int compareObjects( Object v1, Object v2 )
  {
    // Nulls sort before non-null values.
    int compareValue = 0;
    if ( v1 == null ) {
      if ( v2 != null ) {
        compareValue = -1;
      }
    } else if ( v2 == null ) {
      compareValue = 1;
    } else if ( v1 instanceof Comparable ) {
      compareValue = ((Comparable)v1).compareTo( v2 );
    } else if ( v1 instanceof Boolean ) {
      compareValue = ComparatorUtils.booleanComparator( true ).compare( v1, v2 );
    } else {
      throw new IllegalArgumentException( "Bean value cannot be compared." +
          "  Don't know about the class " + v1.getClass() );
    }
    return compareValue;
  }
    
}
