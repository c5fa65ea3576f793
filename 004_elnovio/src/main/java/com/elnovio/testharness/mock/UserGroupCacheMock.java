/*
 * Stands in for the user-group cache by scanning the GroupBase beans of a supplied bundle on every
 * lookup instead of caching anything. Both init methods register an instance through
 * PLDependencies. An instance built without a bundle answers every lookup with an empty set, and
 * getStatistics, start and stop do nothing of substance.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.tools.CacheByUserStatistics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserGroupCacheMock implements UserGroupCache {

  /**
   * Stays null when the no-argument constructor is used, and that makes getMemberGroupIds return
   * the empty set.
   */
  private EntityBundle _bundle = null;

  public UserGroupCacheMock() {
  }

  public static void init() {
    PLDependencies.setUserGroupCache(new UserGroupCacheMock());
  }

  public static void init(UserGroupCacheMock mock) {
    PLDependencies.setUserGroupCache(mock);
  }

  public UserGroupCacheMock(EntityBundle bundle) {
    _bundle = bundle;
  }

  /**
   * Walks every GroupUser of every GroupBase in the bundle and keeps the group id where the user
   * id equals userId and the member flag is TRUE. A null flag counts as not a member and is
   * checked before unboxing, and duplicate ids collapse in the set.
   */
  public Set getMemberGroupIds(Key userId) {
    if (_bundle == null) {
      return Collections.EMPTY_SET;
    }
    Set<Key> groupIds = new HashSet<Key>();
    Set allGroups = TestBundleUtil.getAllBeansOfTypeInBundle(_bundle, GroupBase.TYPE.get());
    for (Iterator groupIterator = allGroups.iterator(); groupIterator.hasNext();) {
      GroupBase group = (GroupBase) groupIterator.next();
      GroupUser[] users = group.getUsers();
      for (int userIndex = 0; userIndex < users.length; userIndex++) {
        GroupUser groupUser = users[userIndex];
        if (groupUser.getUserID().equals(userId) && groupUser.isMember() != null && groupUser.isMember()) {
          groupIds.add(groupUser.getGroupID());
        }
      }
    }
    return groupIds;
  }

  public CacheByUserStatistics getStatistics() {
    return CacheByUserStatistics.EMPTY;
  }

  public void start() {
  }

  public void stop() {
  }
}
