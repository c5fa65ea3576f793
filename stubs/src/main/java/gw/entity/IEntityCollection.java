// Stands in for the platform's collection of an entity's array elements, the type generated
// entity classes give a collection field (see EntityGenField). The generator uses its name only.
package gw.entity;

public interface IEntityCollection {
}
