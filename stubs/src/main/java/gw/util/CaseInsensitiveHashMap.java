// Stands in for the platform's case-insensitive map under the name some tools import; it is the
// same map as gw.util.CiHashMap.
package gw.util;

public class CaseInsensitiveHashMap<K, V> extends CiHashMap<K, V> {
}
