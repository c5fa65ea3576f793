// Stands in for the platform's own copy of commons-collections' Predicate: it is that library's
// Predicate (served), under the platform's package.
package gw.internal.ext.org.apache.commons.collections;

public interface Predicate extends org.apache.commons.collections.Predicate {
}
