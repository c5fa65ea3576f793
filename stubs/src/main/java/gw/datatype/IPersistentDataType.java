// Stands in for the platform's storage of a data type in a database column: a string value type is
// kept in a character column of the size parameter's length, a java.math.BigDecimal in a decimal
// column of the precision and scale parameters.
package gw.datatype;

public interface IPersistentDataType {
  boolean isCharacterBased();

  boolean isDecimalBased();

  boolean hasLength();

  /** The column's length; 0 when it has none. */
  int getLength();

  /** The decimal column's precision; 0 when it has none. */
  int getPrecision();

  /** The decimal column's scale; 0 when it has none. */
  int getScale();
}
