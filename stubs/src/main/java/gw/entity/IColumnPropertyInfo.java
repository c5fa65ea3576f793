// Stands in for the platform's property of a column field.
package gw.entity;

public interface IColumnPropertyInfo extends IEntityPropertyInfo {
}
