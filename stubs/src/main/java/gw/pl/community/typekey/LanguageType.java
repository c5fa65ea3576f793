// Stands in for the platform's generated typekey class of the LanguageType typelist (the languages
// of the application); its codes are read from typelist/LanguageType.tti on the class path.
package gw.pl.community.typekey;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.concurrent.LockingLazyVar;

import typekey.ResourceTypeList;

public class LanguageType implements TypeKey {
  public static final LockingLazyVar<ITypeList<LanguageType>> TYPE = new LockingLazyVar<ITypeList<LanguageType>>() {
    protected ITypeList<LanguageType> init() {
      return new ResourceTypeList<>("LanguageType", LanguageType::new);
    }
  };

  private final String _code;

  private LanguageType(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public String toString() {
    return _code;
  }
}
