// Stands in for the platform's handle on a delegate's array field, which the generated entity classes
// declare for each field of that kind (see com.elnovio.tools.entitygen). The generator uses its
// name only.
package com.elnovio.commons.metadata.types;

public class ArrayDynPropertyInfo {
}
