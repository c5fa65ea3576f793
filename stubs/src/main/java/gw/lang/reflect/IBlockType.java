// Stand-in for the Gosu type system's block type: the type of a Gosu block (see IFunctionType).
package gw.lang.reflect;

public interface IBlockType extends IFunctionType {
}
