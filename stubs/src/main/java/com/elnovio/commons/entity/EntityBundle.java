// Stands in for the platform's bundle: the entity instances a unit of work reads and changes
// before it writes them. The test harness's bean finder mock takes it.
package com.elnovio.commons.entity;

public interface EntityBundle {
}
