// Stand-in for the Gosu type system's type that no type loader hands out by name; the resource
// verifier counts it as safe, as it does a type reference. Every type here is a type reference
// (gw.internal.gosu.parser.AbstractType), so none is one of these.
package gw.lang.reflect;

public interface INonLoadableType extends IType {
}
