/*
 * Replaces the assignment engine in tests. init registers a new instance through
 * PLDependencies.setAssignmentEngine, and tests then read the public flags and captured IDs to see
 * which assignment calls ran. The assignment methods report success without choosing anyone,
 * except getFromQueue, which writes the user and an assigned status onto the bean. The resolver
 * and selectors built in the constructor are the same instances that the getters return for the
 * life of the mock.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.assignment.AssignmentEngine;
import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AssignmentSelectors;
import com.elnovio.pl.domain.assignment.impl.AssignableImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermissionKeys;

import gw.pl.assignment.entity.Assignable;
import gw.pl.assignment.entity.AssignableQueue;
import gw.pl.assignment.typekey.UserRole;
import gw.pl.community.entity.User;
import gw.pl.community.typekey.AssignmentStatus;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.entity.KeyableBean;
import gw.plugin.assignment.AssignmentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A mock for the {@link AssignmentEngine}.
 */
public class AssignmentEngineMock implements AssignmentEngine {

  // Flags to indicate whether the method was called.
  public boolean autoAssignCalled = false;
  public boolean autoAssignRoleCalled = false;
  public boolean assignToQueueCalled = false;
  public boolean assignToUserCalled = false;
  public boolean assignRoleToUserCalled = false;
  public boolean assignToRoleCalled = false;

  /**
   * Captured IDs hold the arguments of the latest call that records them and stay null until such
   * a call.
   */
  public Key assignedGroupID = null;
  public Key assignedUserID = null;
  public Key assignedQueueID = null;
  public List assignedRoles = new ArrayList();

  private AssignmentSelectors selectors = null;
  private AssignmentResolver assignmentResolver = null;

  /**
   * Null unless a test sets it. getMissingPermissionToOwn returns it for every owner and user.
   */
  private PermissionKeys.PermissionKey _missingPermissionToOwn = null;

  /**
   * Convenience method that sets an instance of this mock in the dependencies.
   *
   * @return a newly created and set instance of the mock.
   */
  public static AssignmentEngineMock init() {
    AssignmentEngineMock mock = new AssignmentEngineMock();
    PLDependencies.setAssignmentEngine( mock );
    return mock;
  }

  /**
   * Creates the mock with an empty resolver and mock selectors.
   */
  public AssignmentEngineMock() {
    // The resolver is built from three null arguments, and the selectors are built on that same
    // instance, so getAssignmentSelectors and getAssignmentResolver expose linked objects.
    assignmentResolver = new AssignmentResolver( null, null, null );
    selectors = new AssignmentSelectorsMock( assignmentResolver );
  }

  /**
   * Fakes a successful call to {@code AssignmentEngine}.
   */
  public boolean autoAssign( Assignable assignableAsBaseType ) {
    autoAssignCalled = true;
    return true;
  }

  public boolean autoAssign( KeyableBean assignableOnwer, Assignable assignableAsBaseType ) {
    autoAssignCalled = true;
    return true;
  }

  public void assignToCaseOwner( Assignable assignableAsBaseType ) {
  }

  /**
   * Fakes a successful call to {@code AssignmentEngine}.
   */
  public boolean autoAssign( Assignable assignableAsBaseType, Key groupID, Key userID ) throws NoAssignmentFoundException {
    // This overload sets assignToUserCalled rather than autoAssignCalled and records both IDs, so
    // tests can check which group and user were requested. Null IDs are stored as given.
    assignToUserCalled = true;
    assignedUserID = userID;
    assignedGroupID = groupID;
    return true;
  }

  /**
   * Fakes a successful call to {@code AssignmentEngine}.
   */
  public void assignToQueue( Assignable item, AssignableQueue queue )
    throws NoAssignmentFoundException, IllegalAssignmentException {
    assignToQueueCalled = true;
    // The queue is dereferenced here, so a null queue throws NullPointerException before the ID is
    // stored, after the flag above is already set.
    assignedQueueID = queue.getID();
  }

  /**
   * {@inheritDoc}
   */
  public void getFromQueue( Assignable bean, User user ) {
    // Goes through the internal view to set the assigned user and then the TC_ASSIGNED status. A
    // null user throws NullPointerException at getID before either value is written.
    InternalMethods.asAssignableInternal( bean ).setAssignedUserID( user.getID() );
    InternalMethods.asAssignableInternal( bean ).setAssignmentStatus( (AssignmentStatus) AssignmentStatus.TC_ASSIGNED.get() );
  }

  /**
   * {@inheritDoc}
   */
  public AssignmentSelectors getAssignmentSelectors() {
    return selectors;
  }

  public void setMissingPermissionToOwn( PermissionKeys.PermissionKey permissionToOwn ) {
    _missingPermissionToOwn = permissionToOwn;
  }
  
  public PermissionKeys.PermissionKey getMissingPermissionToOwn( KeyableBean assignableOwner,
                                                                 Key userID ) {
    return _missingPermissionToOwn;
  }

  /**
   * {@inheritDoc}
   */
  public AssignmentResponse previewAssignment( Assignable assignableAsBaseType ) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public AssignmentResolver getAssignmentResolver() {
    return assignmentResolver;
  }

  /**
   * {@inheritDoc}
   */
  public Assignable getPrimaryAssignment( Assignable assignableAsBaseType ) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Assignable getAssignment( Assignable primary,
                                   UserRole userRole ) {
    // Returns a new AssignableImpl instance created in the primary's bundle and ignores the role.
    // A null primary throws NullPointerException.
    return (Assignable) AssignableImpl.TYPE.newInstance( primary.getBundle() );
  }

  /**
   * {@inheritDoc}
   */
  public void start() throws Exception {
  }

  /**
   * {@inheritDoc}
   */
  public void stop() throws Exception {
  }
}
