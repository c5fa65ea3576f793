// Stand-in for the Gosu type system's block type, e.g. block(x : int) : String, known by its text; it
// has no members.
package gw.internal.gosu.parser;

import gw.lang.reflect.IBlockType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;

public class FunctionType extends AbstractType implements IBlockType {
  public FunctionType(String text) {
    super(text, null);
  }

  @Override
  public String getRelativeName() {
    return getName();
  }

  @Override
  public String getNamespace() {
    return null;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    return new TypeInfo(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, type -> false);
  }
}
