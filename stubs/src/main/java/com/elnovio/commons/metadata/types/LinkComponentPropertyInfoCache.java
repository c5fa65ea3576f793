// Stands in for the platform's cache of a component's foreign key field's property, which the generated entity classes
// declare for each field of that kind (see com.elnovio.tools.entitygen). The generator uses its
// name only.
package com.elnovio.commons.metadata.types;

public class LinkComponentPropertyInfoCache {
}
