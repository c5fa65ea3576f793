// Stand-in for the Gosu type system's function type: a Gosu block type such as block(int):String.
package gw.lang.reflect;

public interface IFunctionType extends IType {
}
