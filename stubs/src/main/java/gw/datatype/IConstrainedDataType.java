// Stands in for the platform's constraints of a data type on the values of a column.
package gw.datatype;

public interface IConstrainedDataType {
  /** The longest value allowed (the size parameter), or null when there is no such limit. */
  Integer getLength(Object context, Object value);
}
