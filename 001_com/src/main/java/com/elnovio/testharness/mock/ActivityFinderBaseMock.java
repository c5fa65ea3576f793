/*
 * Stands in for the activity finder in tests. init passes a new instance to
 * ActivityFinderBaseImpl.init, and every query method then ignores its arguments. Methods that
 * return a query result each build a new EmptyQueryProcessor on Activity.TYPE. The single-activity
 * lookups return null, and the vacation count returns 0.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;

import gw.api.database.IQueryBeanResult;
import gw.pl.activity.entity.Activity;
import gw.pl.activity.entity.ActivityPattern;
import gw.pl.activity.typekey.ActivityStatus;
import gw.pl.assignment.entity.AssignableQueue;
import gw.pl.community.entity.Group;
import gw.pl.community.entity.User;
import gw.pl.persistence.core.Key;

import java.util.Date;

/**
 * Each method gives a fixed result whatever its input, and each call builds a fresh result object,
 * so no call affects a later one.
 */
public class ActivityFinderBaseMock implements ActivityFinderBase {

  private ActivityPattern _activityPatternToFind;

  /**
   * Initializes the finder to use the mock.
   *
   * @return the initialized finder that uses the mock.
   */
  public static ActivityFinderBase init() {
    // The mock has to exist before this call because ActivityFinderBaseImpl.init takes the
    // instance to use. The caller gets back whatever that init returns, typed as the finder
    // interface rather than the mock.
    return ActivityFinderBaseImpl.init(new ActivityFinderBaseMock());
  }

  /**
   * Sets the activity pattern to find.
   */
  public void setActivityPatternToFind( ActivityPattern activityPatternToFind ) {
    _activityPatternToFind = activityPatternToFind;
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findUnassignedByGroup( Group group ) {
    // Each call creates a new processor instead of sharing one, so results from separate calls are
    // distinct objects. The group argument, even null, is never read.
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup( Group group ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getAllActivities() {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getTodoListByUser( User user ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public int getVacationAssignReviewActivitiesCount() {
    // Fixed at zero whatever data exists, so callers always see a count of no activities.
    return 0;
  }
  
  
  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getAssignedToCurrentUser() {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getAssignedToUsers( Key[] usersIDs ) {
    // A null or empty key array is accepted, since the array is never inspected.
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getActivitiesByGroup( Group group, boolean onlyRetrieveUnassigned ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  public IQueryBeanResult getActivitiesAssignedToUser(User user, Group group) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findAssignReviewByRelatedActivity( Activity assignEscalateActivityForGroup) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findOpenPendingAssignmentByUser( User user ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findByAssignedUser( User assignedUser ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findOpenByAssignedGroup( Group assignedGroup ) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated() {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public Activity getActivityIfOpenAndNonEscalated( Key escalateActivityID ) {
    // Returns null for every key, including the key of an open activity. A caller that
    // dereferences the result without a null check throws NullPointerException.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Activity getOldestActivityAssignedToQueue( AssignableQueue queue ) {
    // Null for any queue, in line with the other lookups that find nothing.
    return null;
  }

  public IQueryBeanResult getActivitiesAsignedToQueue( AssignableQueue queue) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult getClosedActivitiesForUserSinceDate( User user, ActivityStatus status, Date since) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findActivitiesInQueuesForGroup( Group group) {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }
}
