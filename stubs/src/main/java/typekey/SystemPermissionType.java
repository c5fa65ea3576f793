// Stands in for the platform's generated typekey class of the SystemPermissionType typelist; its
// codes are read from typelist/SystemPermissionType.tti on the class path.
package typekey;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.concurrent.LockingLazyVar;

public class SystemPermissionType implements TypeKey {
  public static final LockingLazyVar<ITypeList<SystemPermissionType>> TYPE =
      new LockingLazyVar<ITypeList<SystemPermissionType>>() {
        protected ITypeList<SystemPermissionType> init() {
          return new ResourceTypeList<>("SystemPermissionType", SystemPermissionType::new);
        }
      };

  private final String _code;

  private SystemPermissionType(String code) {
    _code = code;
  }

  /** The typekey of that code, retired ones included, or null when the typelist has none. */
  public static SystemPermissionType getTypeKey(String code) {
    for (SystemPermissionType key : TYPE.get().getTypeKeys(true)) {
      if (key.getCode().equals(code)) {
        return key;
      }
    }
    return null;
  }

  public String getCode() {
    return _code;
  }

  /** The typecode's name attribute. */
  public String getUnlocalizedName() {
    return ((ResourceTypeList<?>) TYPE.get()).getTypecode(_code).getAttribute("name");
  }

  /** The typecode's desc attribute. */
  public String getDescription() {
    return ((ResourceTypeList<?>) TYPE.get()).getTypecode(_code).getAttribute("desc");
  }

  public boolean isRetired() {
    return !TYPE.get().getTypeKeys(false).contains(this);
  }

  @Override
  public String toString() {
    return _code;
  }
}
