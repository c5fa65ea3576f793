/*
 * Replaces the assignment engine in tests with one that does no real routing. The assignment
 * methods set public flags and copy the group, user or queue ids they receive into public fields
 * for tests to read back. init hands the new mock to PLDependencies.setAssignmentEngine before
 * returning it. The constructor builds one AssignmentResolver from three nulls and wraps it in an
 * AssignmentSelectorsMock, and the two getters return these same objects for the life of the mock.
 * Only getFromQueue and getAssignment touch beans.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.AssignmentEngine;
import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AssignmentSelectors;
import com.elnovio.pl.domain.assignment.impl.AssignableImpl;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.security.PermissionKeys;

import gw.plugin.assignment.AssignmentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Assignment engine mock.
 *
 */
public class AssignmentEngineMock implements AssignmentEngine
{
  /**
   * Public so tests can assert and reset them directly; nothing in this class clears them, so a
   * reused mock keeps the values of earlier calls.
   */
  public boolean autoAssignCalled = false;
  public boolean autoAssignRoleCalled = false;
  public boolean assignToQueueCalled = false;

  public boolean assignToUserCalled = false;
  public boolean assignRoleToUserCalled = false;
  public boolean assignToRoleCalled = false;

  public Key assignedGroupID = null;
  public Key assignedUserID = null;
  public Key assignedQueueID = null;
  public List assignedRoles = new ArrayList();
  @SuppressWarnings("FieldCanBeLocal")
  private AssignmentSelectors selectors = null;
  private AssignmentResolver assignmentResolver = null;
  private PermissionKeys.PermissionKey _missingPermissionToOwn = null;

  /** Initialize the AssignmentEngineMock and register it as the assignment engine. */
  public static AssignmentEngineMock init ()
  {
    AssignmentEngineMock aem = new AssignmentEngineMock();
    PLDependencies.setAssignmentEngine(aem);
    return aem;
  }

  public AssignmentEngineMock ()
  {
    assignmentResolver = new AssignmentResolver(null, null, null);
    selectors = new AssignmentSelectorsMock(assignmentResolver);
  }

  @Override
  public boolean autoAssign (Assignable item)
  {
    autoAssignCalled = true;
    return true;
  }

  @Override
  public boolean autoAssign (KeyableBean assignableOnwer, Assignable item)
  {
    autoAssignCalled = true;
    return true;
  }

  /**
   * Records the explicit group and user instead of setting autoAssignCalled, so a test of this
   * overload must check assignToUserCalled and the two id fields.
   */
  @Override
  public boolean autoAssign (Assignable item, Key groupID, Key userID) throws NoAssignmentFoundException
  {
    assignToUserCalled = true;
    assignedUserID = userID;
    assignedGroupID = groupID;
    return true;
  }

  @Override
  public void assignToQueue (Assignable assignable, AssignableQueue queue)
    throws NoAssignmentFoundException, IllegalAssignmentException
  {
    assignToQueueCalled = true;
    // Reads the queue's id, so a null queue throws NullPointerException here after the flag has
    // already been set.
    assignedQueueID = queue.getId();
  }

  @Override
  public void assignToCaseOwner (Assignable assignable)
  {

  }

  @Override
  public void getFromQueue(Assignable bean, UserBase user)
    {
        // Unlike the other assignment methods, this one changes the bean: it gets the user's id
        // and marks the bean assigned. A null user or bean throws before either setter runs.
        bean.setAssignedUserID(user.getId());
        bean.setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
    }

  @Override
  public AssignmentSelectors getAssignmentSelectors ()
  {
    return selectors;
  }

  public void setMissingPermissionToOwn ( PermissionKeys.PermissionKey missingPermissionToOwn )
  {
    _missingPermissionToOwn = missingPermissionToOwn;
  }

  @Override
  public PermissionKeys.PermissionKey getMissingPermissionToOwn ( KeyableBean assignableOwner, Key userID )
  {
    // Ignores both arguments and returns whatever setMissingPermissionToOwn last stored, which is
    // null until it is called.
    return _missingPermissionToOwn;
  }

  @Override
  public AssignmentResponse previewAssignment ( Assignable assignableItem )
  {
    return null;
  }

  @Override
  public AssignmentResolver getAssignmentResolver ( )
  {
    return assignmentResolver;
  }

  @Override
  public Assignable getPrimaryAssignment ( Assignable assignable )
  {
    return null;
  }

  @Override
  public Assignable getAssignment ( Assignable rootActivity, UserRole role )
  {
    // Creates a new AssignableImpl in the root activity's bundle on every call, ignoring the role;
    // a null rootActivity throws NullPointerException.
    return (Assignable) AssignableImpl.TYPE.newInstance(rootActivity.getBundle());
  }

  @Override
  public void start () throws Exception
  {
  }

  @Override
  public void stop () throws Exception
  {
  }

}
