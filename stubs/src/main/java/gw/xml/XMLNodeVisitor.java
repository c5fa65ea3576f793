// Stands in for the platform's node visitor: called with each node of a walk over a node tree.
package gw.xml;

public interface XMLNodeVisitor<T> {
  void visit(T node);
}
