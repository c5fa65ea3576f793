// Stand-in for the platform's rule naming a type in its external (SOAP) API: a type the API uses as
// it is, a type the external code generator writes under the product's package, or a type with no
// external form.
package com.elnovio.pl.system.entity.external;

import com.elnovio.pl.system.server.Version;

import gw.lang.reflect.IType;

public enum ExternalClassName {
  /** A primitive or java.* type, named by its own name. */
  SAME {
    @Override
    public String get(IType type) {
      return type.getName();
    }
  },
  /** A type written as external code, named under the product package: entity.Claim is cc.entity.Claim. */
  PRODUCT {
    @Override
    public String get(IType type) {
      return Version.getAppCode() + "." + type.getName();
    }

    @Override
    public boolean hasExternalType() {
      return true;
    }
  },
  /** A type with no external form. */
  INVALID {
    @Override
    public String get(IType type) {
      throw new IllegalArgumentException(type.getName() + " has no external name");
    }

    @Override
    public boolean isValid() {
      return false;
    }
  };

  /** The full name of the type in the external API. */
  public abstract String get(IType type);

  public boolean isValid() {
    return true;
  }

  /** Whether the external code generator writes the type. */
  public boolean hasExternalType() {
    return false;
  }
}
