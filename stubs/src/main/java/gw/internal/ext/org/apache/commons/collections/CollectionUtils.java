// Stands in for the platform's own copy of commons-collections' CollectionUtils: that library's
// CollectionUtils (served), under the platform's package.
package gw.internal.ext.org.apache.commons.collections;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
