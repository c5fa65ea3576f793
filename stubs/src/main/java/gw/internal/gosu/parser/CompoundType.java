// Stand-in for the Gosu type system's compound type: a value known to be of several types at once.
// The upgrade tool's decoercers look through one; the parser stand-in gives no expression such a type.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundType extends AbstractType {
  private final Set<IType> _types;

  public CompoundType(Set<IType> types) {
    super(types.stream().map(IType::getName).collect(Collectors.joining(" & ")), null);
    _types = Collections.unmodifiableSet(new LinkedHashSet<>(types));
  }

  public Set<IType> getTypes() {
    return _types;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    return _types.iterator().next().getTypeInfo();
  }
}
