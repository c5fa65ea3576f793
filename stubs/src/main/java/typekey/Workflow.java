// Stands in for the platform's generated typekey class of the Workflow typelist (the subtypes of
// workflows): its codes are those of the typelist "Workflow" of the application's data model (the
// type typekey.Workflow, see TypelistTypeLoader); with no such typelist there are none.
package typekey;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public final class Workflow implements TypeKey {
  private final String _code;

  private Workflow(String code) {
    _code = code;
  }

  /** The typekeys of the typelist, in its order. */
  public static List<Workflow> getTypeKeys(boolean includeRetired) {
    List<Workflow> keys = new ArrayList<>();
    IType typelist = TypeSystem.getByFullNameIfValid("typekey.Workflow");
    if (typelist instanceof ITypeList) {
      for (TypeKey key : ((ITypeList<?>) typelist).getTypeKeys(includeRetired)) {
        keys.add(new Workflow(key.getCode()));
      }
    }
    return keys;
  }

  /** The typekey of that code, retired ones included, or null when the typelist has none. */
  public static Workflow get(String code) {
    return getTypeKeys(true).contains(new Workflow(code)) ? new Workflow(code) : null;
  }

  @Override
  public String getCode() {
    return _code;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Workflow && ((Workflow) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }
}
