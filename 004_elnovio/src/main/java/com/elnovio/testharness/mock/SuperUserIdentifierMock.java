package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.SuperUserIdentifier;

public class SuperUserIdentifierMock implements SuperUserIdentifier {

  private Key _superUserId;

  public static void init() {
    PLDependencies.setSuperUserIdentifier(new SuperUserIdentifierMock());
  }

  public boolean isSuperUser(UserBase user) {
    return user.getId().equals(_superUserId);
  }

  public void setSuperUserId(Key superUserId) {
    _superUserId = superUserId;
  }

  @Override
  public Key getSystemServicesUserId() {
    // No system services user id is provided, so callers always get null.
    return null;
  }
}
