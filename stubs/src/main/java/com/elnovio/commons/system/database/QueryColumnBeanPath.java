// Stands in for the platform's path from a query's entity to one of its columns; no caller here
// reads one.
package com.elnovio.commons.system.database;

public class QueryColumnBeanPath {
}
