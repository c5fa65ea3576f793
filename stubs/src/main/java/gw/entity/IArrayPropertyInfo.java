// Stands in for the platform's property of an array field.
package gw.entity;

public interface IArrayPropertyInfo extends IEntityPropertyInfo {
}
