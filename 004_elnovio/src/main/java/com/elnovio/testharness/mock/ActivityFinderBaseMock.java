/*
 * Stands in for the activity finder in tests by answering every query with nothing. Each query
 * method ignores its arguments and returns a newly built EmptyQueryProcessor for the ActivityBase
 * type, cast to IQueryBeanResult. The count method returns 0, and the two single-activity lookups
 * return null. No finder method changes any state, so calls can come in any order and repeat with
 * the same result. The static init builds the mock and passes it to ActivityFinderBaseImpl.init,
 * whose result is what callers receive.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.EmptyQueryProcessor;

import gw.api.database.IQueryBeanResult;

import java.util.Date;

public class ActivityFinderBaseMock implements ActivityFinderBase
{
  private ActivityPatternBase _activityPatternToFind;

  /**
   * Builds a new mock on each call and hands it to ActivityFinderBaseImpl.init; the caller gets
   * that method's result, not necessarily the mock object itself.
   */
  public static ActivityFinderBase init ()
  {
    ActivityFinderBase theImplMock = new ActivityFinderBaseMock();
    return ActivityFinderBaseImpl.init(theImplMock);
  }

  public void setActivityPatternToFind(ActivityPatternBase activityPatternToFind)
  {
    _activityPatternToFind = activityPatternToFind;
  }

  @Override
  public IQueryBeanResult findUnassignedByGroup(GroupBase group)
  {
    // The group argument is never read, so a null group is accepted; a new processor object is
    // created on each call, so two calls never return the same instance.
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup(GroupBase group)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getAllActivities()
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getTodoListByUser(UserBase user)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public int getVacationAssignReviewActivitiesCount()
  {
    // Fixed at 0 whatever data a test has set up, in line with the query methods that return
    // nothing.
    return 0;
  }

  @Override
  public IQueryBeanResult getAssignedToCurrentUser()
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getAssignedToUsers(Key[] usersIDs)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getActivitiesByGroup(GroupBase group, boolean onlyRetrieveUnassigned)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getActivitiesAssignedToUser(UserBase user, GroupBase group)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findAssignReviewByRelatedActivity(ActivityBase activity)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findOpenPendingAssignmentByUser(UserBase user)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findByAssignedUser(UserBase user)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findOpenByAssignedGroup(GroupBase group)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated()
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public ActivityBase getActivityIfOpenAndNonEscalated(Key id)
  {
    // Always null, so the code under test takes its no-activity path for any id, including a null
    // id.
    return null;
  }

  @Override
  public ActivityBase getOldestActivityAssignedToQueue(AssignableQueue assignableQueue)
  {
    // Returns null for any queue, including a null queue, since the argument is never
    // dereferenced.
    return null;
  }

  @Override
  public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue assignableQueue)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult getClosedActivitiesForUserSinceDate(UserBase user, ActivityStatus activityStatusToSearch, Date dateSearchFrom)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findActivitiesInQueuesForGroup(GroupBase group)
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }
}
