// Stands in for the platform's property of a foreign key field.
package gw.entity;

public interface ILinkPropertyInfo extends IEntityPropertyInfo {
}
