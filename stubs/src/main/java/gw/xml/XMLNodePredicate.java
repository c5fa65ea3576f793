// Stands in for the platform's node predicate: says whether a node of a search over a node tree is
// one that is looked for.
package gw.xml;

public interface XMLNodePredicate<T> {
  boolean accept(T node);
}
