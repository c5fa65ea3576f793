// Stands in for the platform's property of an entity type backed by a field of its metadata.
package gw.entity;

public interface IEntityPropertyInfo extends IQueryablePropertyInfo {
}
