// Stands in for the platform's property of a typekey field.
package gw.entity;

public interface ITypekeyPropertyInfo extends IEntityPropertyInfo {
}
