// Stands in for the platform's property of an entity that holds a component (a componentref
// field), which generated component classes import (see EntityGenClassData).
package gw.entity;

public interface IComponentRefPropertyInfo extends IEntityPropertyInfo {
}
