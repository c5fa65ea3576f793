// Stands in for the platform's typekey: one typecode of a typelist, named in each language by the
// modules' typelist.properties (TypeKeyLocalizationCache).
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;

import gw.entity.TypeKey;

public class TypeKeyImpl implements TypeKey {
  private final TypecodeNode _typecode;

  TypeKeyImpl(TypecodeNode typecode) {
    _typecode = typecode;
  }

  public com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal getMetadata() {
    return _typecode;
  }

  public TypecodeNode getTypecodeNode() {
    return _typecode;
  }

  public String getCode() {
    return _typecode.getCode();
  }

  public String getUnlocalizedName() {
    return _typecode.getName();
  }

  public String getDescription() {
    return _typecode.getDesc() != null ? _typecode.getDesc() : "";
  }

  public int getPriority() {
    return _typecode.getPriority() == null ? -1 : _typecode.getPriority();
  }

  public boolean isRetired() {
    return _typecode.isRetired();
  }

  public String getDisplayName(GWLanguage language) {
    String name = TypeKeyLocalizationCache.get().getName(_typecode.getParent().getName(), getCode(), language);
    return name != null ? name : getUnlocalizedName();
  }

  public String getDescription(GWLanguage language) {
    String description = TypeKeyLocalizationCache.get().getDescription(_typecode.getParent().getName(), getCode(), language);
    return description != null ? description : getDescription();
  }

  @Override
  public String toString() {
    return getCode();
  }
}
