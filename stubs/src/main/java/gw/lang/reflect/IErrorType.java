// Stand-in for the Gosu type system's type of a name that does not resolve. The type system here
// reports such a name as an error of the class that writes it (see IType.isValid), so none is one.
package gw.lang.reflect;

public interface IErrorType extends IType {
}
